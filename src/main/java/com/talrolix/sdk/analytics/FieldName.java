package com.talrolix.sdk.analytics;

/**
 * Base of the analytics names (events, parameters, properties). Two names of the same kind are
 * equal when their keys are, so a name built from a string matches the constant of that key;
 * toString gives the key, which is what the backends send.
 */
public abstract class FieldName {

    private final String key;

    protected FieldName(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an event and a parameter with the same key stay
        // unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldName other = (FieldName) o;
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // Hashes the same way equals compares: a null key gives 0.
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
