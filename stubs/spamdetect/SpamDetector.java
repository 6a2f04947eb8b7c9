package spamdetect;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the WPS build's on-device spam classifier (a model engine that no registry serves and this program
 * does not ship): it has no model, so it classifies nothing and gives no result.
 */
public class SpamDetector {
    private static SpamDetector sInstance;

    public static synchronized SpamDetector getInstance(Context context, String modelPath, String vocabularyPath,
            String labelPath) {
        if (sInstance == null) {
            sInstance = new SpamDetector();
        }
        return sInstance;
    }

    /** The labels found for the text, best first; null: there is no model to ask. */
    public List<SpamResult> detect(String text) {
        return null;
    }

    /** One label the model gives a text. */
    public static class SpamResult {
        private final String label;

        public SpamResult(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
