package com.weldazo.services.crypto.Beans;

import com.weldazo.services.crypto.Components.ICrypto;

/**
 * The type Crypto bean.
 */
public class CryptoBean implements ICrypto {

    /**
     * The Encoded string.
     */
    private String encodedString;
    /**
     * The Bit difference.
     */
    private int bitDifference;
    /**
     * The Is vector larger.
     */
    private boolean isVectorLarger;
    /**
     * The Padded string.
     */
    private String paddedString;


    /**
     * Instantiates a new Crypto bean.
     *
     * @param paddedMessage the padded message
     * @param isLarger      the is larger
     * @param difference    the difference
     */
    public CryptoBean(String paddedMessage, boolean isLarger, int difference) {
        // Leaves encodedString null until setEncodedString is called.
        this.bitDifference = difference;
        this.isVectorLarger = isLarger;
        this.paddedString = paddedMessage;
    }

    /**
     * Instantiates a new Crypto bean.
     *
     * @param encodedString the encoded string
     */
    public CryptoBean(String encodedString) {
        // Leaves the padded string null, so getPadLength returns 0, the flag is false and the
        // difference is 0.
        this.encodedString = encodedString;
    }

    @Override
    public String getEncodedString() {
        return this.encodedString;
    }

    @Override
    public void setEncodedString(String encodedString) {
        this.encodedString = encodedString;
    }

    @Override
    public String getPaddedMessage() {
        return this.paddedString;
    }

    /**
     * Sets padded message.
     *
     * @param paddedMessage the padded message
     */
    public void setPaddedMessage(String paddedMessage) {
        this.paddedString = paddedMessage;
    }

    @Override
    public int getPadLength() {
        // A null padded string counts as length 0 rather than throwing.
        return (this.paddedString == null) ? 0 : this.paddedString.length();
    }

    @Override
    public boolean getVectorLarger() {
        return this.isVectorLarger;
    }

    @Override
    public int getBitDifference() {
        return this.bitDifference;
    }
}
