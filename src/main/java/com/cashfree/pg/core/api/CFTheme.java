/*
 * Immutable pair of colour strings for the checkout screen. The tests read the navigation bar
 * colour back as the window's status bar colour, and the button colour as the cancel dialog's
 * negative button text colour.
 */
package com.cashfree.pg.core.api;

/**
 * Colours as Color.parseColor takes them, such as "#6A3FD3".
 */
public class CFTheme {

    private final String navigationBarBackgroundColor;
    private final String buttonBackgroundColor;

    public CFTheme(String navigationBarBackgroundColor, String buttonBackgroundColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }
}
