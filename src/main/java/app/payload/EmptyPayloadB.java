/*
 * Forwards the payload to PayloadBase; its emptyBytes override decodes a string through
 * EncodedStrings.
 */
package app.payload;

final class EmptyPayloadB extends PayloadBase {

    EmptyPayloadB(byte[] payload) {
        super(payload);
    }

    @Override
    protected final byte[] emptyBytes() {
        return EncodedStrings.decode("");
    }
}
