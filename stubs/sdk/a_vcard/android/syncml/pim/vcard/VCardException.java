// Stand-in for the old a_vcard library's VCardException (no registry here serves that jar):
// thrown when a vCard text can't be read.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

    public VCardException() {
    }

    public VCardException(String message) {
        super(message);
    }
}
