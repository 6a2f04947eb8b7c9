/*
 * Reduces a mail subject to its core text by removing any run of leading reply or forward
 * prefixes, then trimming whitespace. A null subject yields the empty string.
 */
package com.velberia.mail.ui;

public class SubjectMergeInfo {

    // Regular expression to filter common reply and forward prefixes.
    public static final String REGULAR_EXP =
        "^((?i)(re|rep|reply|fw|fwd|forward|自动转发|自动回复|快速回复|转发|回复|轉發|回覆|答复%s)"
        + "(\\s*)[:|：](\\s*))*";
    public static final String EMPTY_SUBJECT = "";
    private static String regx = "|Re|Fwd|I.s.|\u121d\u120b\u123d\u1365|\u0631\u062f|\u041e\u0442\u0433.|Vedr.|Betreff|\u0391\u03c0.|Vasta|\u067e\u0627\u0633\u062e|VS|Objet\u00a0" +
            "|\u05e0\u05d5\u05e9\u05d0|\u0909\u0924\u094d\u0924\u0930|Odgovor|V\u00e1lasz|\u10de\u10d0\u10e1\u10e3\u10ee\u10d8|\u1786\u17d2\u179b\u17be\u1799\u178f\u1794\u17d6|\ud68c\uc2e0|\u0e81\u0ec8\u0ebd\u0ea7\u0e81\u0eb1\u0e9a|Ats.|Atb.|Sv|Dot.|Res" +
            "|Odgovori|\u0e40\u0e23\u0e37\u0e48\u0e2d\u0e07|Ynt|Tr\u1ea3 l\u1eddi|\u56de\u590d|\u56de\u5fa9|Mayelana";

    public static String findRawSubject(String subject) {
        if (subject == null) {
            return EMPTY_SUBJECT;
        }
        // String.format places regx right after the last alternative, and its leading "|" makes
        // each entry a further alternative. For example, "Re: Fwd: Hello" loses both prefixes
        // through the repeating outer group, leaving "Hello".
        subject = subject.replaceAll(String.format(REGULAR_EXP, regx), EMPTY_SUBJECT);
        return subject.trim();
    }
}
