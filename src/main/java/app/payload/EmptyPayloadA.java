/*
 * Hands the payload to PayloadBase and answers emptyBytes by decoding through EncodedStrings.
 */
package app.payload;

final class EmptyPayloadA extends PayloadBase {

    EmptyPayloadA(byte[] payload) {
        super(payload);
    }

    @Override
    protected final byte[] emptyBytes() {
        return EncodedStrings.decode("");
    }
}
