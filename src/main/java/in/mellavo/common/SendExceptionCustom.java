package in.mellavo.common;

/**
 * The error an upstream push send reports, by the error string the message carries.
 */
public class SendExceptionCustom extends Exception {
    public SendExceptionCustom(String error) {
        super("Message send failed: " + error);
    }
}
