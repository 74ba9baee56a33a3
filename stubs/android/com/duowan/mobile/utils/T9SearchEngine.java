/*
 * Small stand-in for the T9SearchEngine of com.duowan.mobile.utils, not the library itself.
 * Written from the project's calls (LocalBgMusicListFragment, VoiceRoomUploadLocalMusicActivity:
 * getInstance(), create(context), removeAllSentences(), addSentence(text, 1024, id),
 * search(query, 3) -> ids).
 *
 * Indexes sentences (song names, singers) under an int id and finds them by
 *  - plain text: the sentence contains the query (case ignored);
 *  - full spelling: the query is part of the sentence spelt out, Chinese characters as pinyin
 *    without tones ("zhoujielun" / "jielun" for 周杰伦);
 *  - initials: the query is part of the first letters of the sentence's characters and words
 *    ("zjl" for 周杰伦);
 *  - T9: a query of digits is part of either of those two typed on a phone keypad
 *    (2=abc ... 9=wxyz; "9" + "5" + "5" for "zjl").
 * search returns each matching id once, best matches first (plain text, then matches at the
 * start of a spelling, then matches inside one), in the order the sentences were added.
 * Pinyin comes from the platform's ICU transliterator (Han-Latin); if it is missing, Chinese
 * text is found by plain text only.
 */
package com.duowan.mobile.utils;

import android.content.Context;
import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class T9SearchEngine {

    /** search(query, mode): bit MATCH_FULL_SPELLING searches full spellings, bit MATCH_INITIALS initials. */
    public static final int MATCH_FULL_SPELLING = 1;
    public static final int MATCH_INITIALS = 2;

    private static final String KEYPAD = "22233344455566677778889999";

    private static T9SearchEngine instance;

    private final List<Sentence> sentences = new ArrayList<>();
    private Transliterator toPinyin;
    private boolean pinyinTried;

    public static synchronized T9SearchEngine getInstance() {
        if (instance == null) {
            instance = new T9SearchEngine();
        }
        return instance;
    }

    /** Prepares the pinyin converter; the index itself needs no context. */
    public synchronized void create(Context context) {
        pinyin();
    }

    public synchronized void removeAllSentences() {
        sentences.clear();
    }

    /**
     * Indexes text under id; several sentences may share an id. flags is accepted for the
     * call's shape and not used by this stand-in.
     */
    public synchronized void addSentence(String text, int flags, int id) {
        if (text == null || text.isEmpty()) return;
        sentences.add(new Sentence(text, id));
    }

    /** Ids of the sentences that match query, best first, each once. */
    public synchronized List<Integer> search(String query, int mode) {
        List<Integer> result = new ArrayList<>();
        if (query == null) return result;
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return result;
        String letters = q.replace(" ", "");
        boolean isDigits = letters.matches("[0-9]+");
        boolean isLetters = letters.matches("[a-z]+");

        Map<Integer, Integer> bestRank = new LinkedHashMap<>();
        for (Sentence s : sentences) {
            int rank = Integer.MAX_VALUE;
            if (s.text.contains(q)) {
                rank = 0;
            }
            if (isLetters || isDigits) {
                boolean digits = isDigits;
                if ((mode & MATCH_FULL_SPELLING) != 0) {
                    rank = Math.min(rank, rankIn(digits ? s.fullT9 : s.full, letters));
                }
                if ((mode & MATCH_INITIALS) != 0) {
                    rank = Math.min(rank, rankIn(digits ? s.initialsT9 : s.initials, letters));
                }
            }
            if (rank == Integer.MAX_VALUE) continue;
            Integer known = bestRank.get(s.id);
            if (known == null || rank < known) {
                bestRank.put(s.id, rank);
            }
        }
        for (int rank = 0; rank <= 2; rank++) {
            for (Map.Entry<Integer, Integer> e : bestRank.entrySet()) {
                if (e.getValue() == rank) result.add(e.getKey());
            }
        }
        return result;
    }

    /** 1 when key starts with part, 2 when it holds it elsewhere, MAX_VALUE when not at all. */
    private static int rankIn(String key, String part) {
        if (key.startsWith(part)) return 1;
        if (key.contains(part)) return 2;
        return Integer.MAX_VALUE;
    }

    private Transliterator pinyin() {
        if (!pinyinTried) {
            pinyinTried = true;
            try {
                toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            } catch (RuntimeException e) {
                toPinyin = null;
            }
        }
        return toPinyin;
    }

    private static String t9(String spelling) {
        StringBuilder b = new StringBuilder(spelling.length());
        for (int i = 0; i < spelling.length(); i++) {
            char c = spelling.charAt(i);
            if (c >= 'a' && c <= 'z') {
                b.append(KEYPAD.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                b.append(c);
            }
        }
        return b.toString();
    }

    private final class Sentence {
        final int id;
        final String text;
        final String full;
        final String initials;
        final String fullT9;
        final String initialsT9;

        Sentence(String original, int id) {
            this.id = id;
            this.text = original.toLowerCase(Locale.ROOT);
            StringBuilder fullB = new StringBuilder();
            StringBuilder initialsB = new StringBuilder();
            boolean inWord = false;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                i += Character.charCount(cp);
                if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                    inWord = false;
                    Transliterator t = pinyin();
                    if (t == null) continue;
                    String syllable = t.transliterate(new String(Character.toChars(cp)))
                            .replaceAll("[^a-z]", "");
                    if (!syllable.isEmpty()) {
                        fullB.append(syllable);
                        initialsB.append(syllable.charAt(0));
                    }
                } else if ((cp >= 'a' && cp <= 'z') || (cp >= '0' && cp <= '9')) {
                    fullB.append((char) cp);
                    if (!inWord) initialsB.append((char) cp);
                    inWord = true;
                } else {
                    inWord = false;
                }
            }
            full = fullB.toString();
            initials = initialsB.toString();
            fullT9 = t9(full);
            initialsT9 = t9(initials);
        }
    }
}
