/*
 * An empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.talrolix.sdk;

import androidx.appcompat.app.AppCompatActivity;

public class CrzyActivity extends AppCompatActivity {
}
