package fr.fenroren.cineday.collections;

/** Marker interface for info classes. **/
public interface InfoInterface {
}
