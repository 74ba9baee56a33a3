/*
 * Wraps one word as a value whose equality and hash follow its text, null included, so a Set of
 * them keeps each text only once.
 */
package com.dorlemex.sensitive;

/**
 * One sensitive word; two KeyWords with the same text are equal.
 */
public class KeyWord {
    private final String word;

    public KeyWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyWord)) return false;
        String other = ((KeyWord) o).word;
        // The comparison is case-sensitive, unlike KWSeeker's lowercased tree walk.
        return word == null ? other == null : word.equals(other);
    }

    @Override
    public int hashCode() {
        return word == null ? 0 : word.hashCode();
    }

    @Override
    public String toString() {
        return word;
    }
}
