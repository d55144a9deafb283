/*
 * Outcome of fetching a video: a URL when isValid is true, otherwise an error message; until the
 * setters run it holds nulls and false.
 */
package fr.fenroren.cineday.collections;

public class VideoInfo {
    private String _url = null;
    private String _error = null;
    private boolean _isValid = false;

    public String getUrl() {
        return _url;
    }

    public String getError() {
        return _error;
    }

    public boolean isValid() {
        return _isValid;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public void setError(String error) {
        this._error = error;
    }

    public void setIsValid(boolean isValid) {
        this._isValid = isValid;
    }
}
