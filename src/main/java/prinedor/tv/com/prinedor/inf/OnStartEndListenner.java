package prinedor.tv.com.prinedor.inf;

/**
 * Start and end of a played episode.
 */
public interface OnStartEndListenner {
    void OnStart();

    void OnEnd();
}
