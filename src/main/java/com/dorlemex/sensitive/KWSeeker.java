package com.dorlemex.sensitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds sensitive words in a text. The words are kept in a character tree (a DFA): from each position
 * of the text the tree is walked as far as the text allows, and every word ending on the way is a hit.
 * Letters are compared ignoring case; blank words are ignored.
 */
public class KWSeeker {

    private static final class Node {
        final Map<Character, Node> next = new HashMap<>();
        /** the word ending at this node, or null */
        String word;
    }

    private final Node root = new Node();

    public KWSeeker(Set<KeyWord> words) {
        for (KeyWord word : words) {
            add(word);
        }
    }

    public synchronized void addWord(KeyWord... words) {
        for (KeyWord word : words) {
            add(word);
        }
    }

    /** The distinct sensitive words found in text, in the order they first occur; empty when it is clean. */
    public synchronized List<String> findWords(String text) {
        Set<String> found = new LinkedHashSet<>();
        if (text != null) {
            for (int start = 0; start < text.length(); start++) {
                Node node = root;
                for (int i = start; i < text.length(); i++) {
                    node = node.next.get(Character.toLowerCase(text.charAt(i)));
                    if (node == null) {
                        break;
                    }
                    if (node.word != null) {
                        found.add(node.word);
                    }
                }
            }
        }
        return new ArrayList<>(found);
    }

    private synchronized void add(KeyWord keyWord) {
        String word = keyWord == null || keyWord.getWord() == null ? "" : keyWord.getWord().trim();
        if (word.isEmpty()) {
            return;
        }
        Node node = root;
        for (int i = 0; i < word.length(); i++) {
            char c = Character.toLowerCase(word.charAt(i));
            Node child = node.next.get(c);
            if (child == null) {
                child = new Node();
                node.next.put(c, child);
            }
            node = child;
        }
        node.word = word;
    }
}
