package app.api;

/**
 * One request: the command's wire name and its parameters as a JSON string.
 */
public class RequestEnvelope {
    public String cmdName;
    public String jsonContents;

    public RequestEnvelope() {
    }

    public RequestEnvelope(String cmdName, String jsonContents) {
        this.cmdName = cmdName;
        this.jsonContents = jsonContents;
    }
}
