package app.parser;

/**
 * Card helper kept by NfcBalanceTask for the read; the task creates it and calls nothing on it.
 */
public class CardHelper {
}
