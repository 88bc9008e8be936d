package app.api;

/**
 * Server answer: a status ("OK" or an error), the command it answers and its contents as JSON.
 */
public class ResponseEnvelope {
    public String status;
    public String originalCmdName;
    public String contentsJSON;
    public String reason;
    public long responseId;
    public long originalCmdId;

    public ResponseEnvelope() {
    }
}
