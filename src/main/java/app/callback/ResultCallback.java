package app.callback;

public interface ResultCallback<T> {
    /**
     * The type parameter T does not appear in this method's signature.
     */
    void onResult(r0.e_2 assetManager, e1.e_2 resultData);
}
