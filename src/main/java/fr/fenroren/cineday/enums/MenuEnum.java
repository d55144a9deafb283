/*
 * Maps the app's four main screens to their activity classes' simple names. fromId turns a numeric
 * position 1–4 into a value, and fromName turns a simple class name back into a value, so
 * fromName(m.getName()) returns m for every constant. Both return null for input they don't
 * recognize.
 */
package fr.fenroren.cineday.enums;

import fr.fenroren.cineday.ui.ActivityCinema;
import fr.fenroren.cineday.ui.ActivityFilms;
import fr.fenroren.cineday.ui.ActivitySearch;
import fr.fenroren.cineday.ui.ActivityVoucher;

public enum MenuEnum {
    FILM(ActivityFilms.class.getSimpleName()),
    CINEMA(ActivityCinema.class.getSimpleName()),
    VOUCHER(ActivityVoucher.class.getSimpleName()),
    SEARCH(ActivitySearch.class.getSimpleName());

    private String name;

    private MenuEnum(String name) {
        this.name = name;
    }

    public static MenuEnum fromId(int id) {
        MenuEnum menu = null;

        // Ids outside 1–4 fall through every case and return null.
        switch (id) {
            case 1:
                menu = FILM;
                break;

            case 2:
                menu = CINEMA;
                break;

            case 3:
                menu = VOUCHER;
                break;

            case 4:
                menu = SEARCH;
                break;
        }

        return menu;
    }

    public static MenuEnum fromName(String name) {
        MenuEnum menu = null;

        // A null name throws here; an unmatched name returns null.
        if (name.equals(ActivityFilms.class.getSimpleName())) {
            menu = FILM;
        } else if (name.equals(ActivityCinema.class.getSimpleName())) {
            menu = CINEMA;
        } else if (name.equals(ActivityVoucher.class.getSimpleName())) {
            menu = VOUCHER;
        } else if (name.equals(ActivitySearch.class.getSimpleName())) {
            menu = SEARCH;
        }

        return menu;
    }

    public String getName() {
        return name;
    }
}
