package com.talrolix.sdk.chatui.ui.activity;

/**
 * The customer-service chat in a standard window; the manifest gives it its own theme.
 */
public class IMNewActivityStandar extends IMNewActivity {
}
