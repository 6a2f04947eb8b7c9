/*
 * Names the text styles the editor can apply and tags each with its kind: character styles (bold,
 * underline, italic, color, size), paragraph styles (plain, bullet, numbering) or unknown.
 */
package com.velberia.email.widget.text;

public interface IStyleable {

    public enum StyleKind {
        CHAR,
        PARA,
        UNKNOWN
    }

    public enum StyleType {
        FONT_BOLD(StyleKind.CHAR),
        FONT_UNDERLINE(StyleKind.CHAR),
        FONT_ITALIC(StyleKind.CHAR),
        FONT_COLOR(StyleKind.CHAR),
        FONT_SIZE(StyleKind.CHAR),
        P_COMMON(StyleKind.PARA),
        P_BULLET(StyleKind.PARA),
        P_NUMBERING(StyleKind.PARA),
        UNKNOWN(StyleKind.UNKNOWN);
        
        private StyleKind mKind;

        private StyleType(StyleKind styleKind) {
            this.mKind = styleKind;
        }

        public StyleKind getKind() {
            return this.mKind;
        }

        /**
         * Returns the constant's own name, so FONT_BOLD gives "FONT_BOLD".
         */
        public String getMainArgumentName() {
            return name();
        }
    }
}
