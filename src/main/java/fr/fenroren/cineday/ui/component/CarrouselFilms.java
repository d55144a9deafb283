/*
 * Film carousel whose data list lives in the shared WednesdayCore cache rather than in this
 * object. getArrayList and setArrayList read and write the cache's current film list. checkUpdate
 * saves the film at a newly reached position, with that position, into the pile of the tab set by
 * onglet. setNavBarTile shows the one-based position and the list size in the title.
 */
package fr.fenroren.cineday.ui.component;

import android.view.View;
import android.widget.TextView;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.adapter.FilmInfoCarrouselAdapter;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.lib.component.carousel.GenericCarrousel;
import fr.fenroren.cineday.ui.GenericActivity;

import java.util.ArrayList;

public class CarrouselFilms extends GenericCarrousel {

    // Tab the carousel belongs to; decides which cache pile remembers the current film
    private int onglet;

    /**
     * onglet values 1, 2 and 4 each select a pile; any other value makes checkUpdate save nothing.
     */
    public CarrouselFilms(GenericActivity activity, View root, ArrayList<FilmInfo> arrayList, int layoutRessourceId, int layoutNavBarRessourceId, int position, FilmInfoCarrouselAdapter adapter, int onglet) {
        super(activity.getBaseContext(), root, arrayList, layoutRessourceId, layoutNavBarRessourceId, position, adapter);
        this.onglet = onglet;
    }

    @Override
    protected void checkUpdate(int newPosition) {
        FilmInfo dataInfo = WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoListAt(newPosition);
        // A null film at this position leaves every pile unchanged.
        if (dataInfo == null) {
            return ;
        }
        else {
            switch (this.onglet) {
                case 1:
                    WednesdayCore.instance(mContext).Cache().setLastFilmFilmInfoPile(dataInfo);
                    WednesdayCore.instance(mContext).Cache().setLastFilmFilmInfoPositionPile(newPosition);
                    break;
                case 2:
                    WednesdayCore.instance(mContext).Cache().setLastCinemaFilmInfoPile(dataInfo);
                    WednesdayCore.instance(mContext).Cache().setLastCinemaFilmInfoPositionPile(newPosition);
                    break;
                case 4:
                    WednesdayCore.instance(mContext).Cache().setLastSearchFilmInfoPile(dataInfo);
                    WednesdayCore.instance(mContext).Cache().setLastSearchFilmInfoPositionPile(newPosition);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ArrayList<?> getArrayList() {
        return (WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoList());
    }

    @Override
    public void setArrayList(ArrayList<?> arrayList) {
        // The cast is unchecked, so callers must pass a list of FilmInfo.
        WednesdayCore.instance(mContext).Cache().setCurrentFilmInfoList((ArrayList<FilmInfo>)arrayList);

    }

    @Override
    protected void setNavBarTile(int pos) {
        // title must be a TextView here, or the cast throws.
        TextView tv = (TextView)title;
        // pos is zero-based, so pos 2 in a list of 5 passes 3 and 5 to the film_fiche_x_y format.
        tv.setText(String.format(mContext.getResources().getString(R.string.film_fiche_x_y), pos + 1, getArrayList().size()));
    }
}
