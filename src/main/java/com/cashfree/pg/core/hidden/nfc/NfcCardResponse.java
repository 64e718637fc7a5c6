/*
 * Result of reading an NFC card: a holder whose card is null when the read failed, the card
 * itself, and the scheme lookup. NfcCardReader fills in the number with its F padding removed and
 * the expiry as month, slash, two-digit year. It picks the scheme from the card's application id
 * written in hex.
 */
package com.cashfree.pg.core.hidden.nfc;

public class NfcCardResponse {

    private final EmvCard emvCard;

    public NfcCardResponse(EmvCard emvCard) {
        this.emvCard = emvCard;
    }

    /**
     * Null when no card could be read.
     */
    public EmvCard getEmvCard() {
        return emvCard;
    }

    public static class EmvCard {
        private final String cardNumber;
        /**
         * Month, slash, two-digit year, as NfcCardReader.cardOf reorders it from the card's
         * year-then-month digits.
         */
        private final String expireDate;
        private final CardScheme type;

        public EmvCard(String cardNumber, String expireDate, CardScheme type) {
            this.cardNumber = cardNumber;
            this.expireDate = expireDate;
            this.type = type;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public CardScheme getType() {
            return type;
        }
    }

    /**
     * The scheme, told by the provider id that the card's application id starts with.
     */
    public enum CardScheme {
        VISA("Visa", "A000000003"),
        MASTERCARD("Mastercard", "A000000004"),
        AMERICAN_EXPRESS("American Express", "A000000025"),
        RUPAY("RuPay", "A000000524"),
        UNKNOWN("Unknown", "");

        private final String name;
        private final String providerId;

        CardScheme(String name, String providerId) {
            this.name = name;
            this.providerId = providerId;
        }

        public String getName() {
            return name;
        }

        /**
         * Constants are tried in declaration order, so an id such as A0000000031010 gives VISA.
         * UNKNOWN's empty prefix matches any id, so it must stay last or it would hide every
         * scheme after it.
         */
        static CardScheme of(String applicationId) {
            for (CardScheme scheme : values()) {
                if (applicationId.startsWith(scheme.providerId)) {
                    return scheme;
                }
            }
            return UNKNOWN;
        }
    }
}
