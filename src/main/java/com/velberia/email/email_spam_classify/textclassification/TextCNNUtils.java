/*
 * Classifies text on the device with a TensorFlow Lite model, using a character dictionary and a
 * label list loaded with it. getInstance creates one shared instance. load reads the model,
 * dictionary and labels either from stored file paths or from app assets. unload closes the
 * interpreter and empties the dictionary and labels so that refresh can reload from new paths.
 * classify turns text into 600 character ids with tokenizeInputText, runs the interpreter and maps
 * its single long output to a label, while remoteClassify sends the same ids to a remote client; a
 * load must run before classify, since the interpreter and labels start empty.
 */
package com.velberia.email.email_spam_classify.textclassification;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.velberia.email.email_spam_classify.model.JunkClassifyBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.tensorflow.lite.Interpreter;

public class TextCNNUtils {
    /**
     * File-system paths read by the no-argument load; refresh replaces them.
     */
    private String modelPath;
    private String labelPath;
    private String dicPath;

    private static final String TAG = "TextClassificationDemo";

    public static final String MODEL_NAME = "junk_cl.tflite";
    public static final String LABEL_NAME = "junk_labels.txt";
    public static final String DIC_NAME = "junk_vocab_list.txt";
    /**
     * Initial capacity of the result queue; classify adds at most one result, so this does not cap
     * the output.
     */
    private static final int MAX_RESULTS = 3;

    /**
     * Fixed token count per input row; tokenizeInputText pads or truncates every text to exactly
     * this length, which has to match the model's input shape.
     */
    private static final int SENTENCE_LEN = 600;
    private static final String START = " ";
    private static final String PAD = " ";
    private static final String UNKNOWN = " ";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile TextCNNUtils mInstance;

    private final Context context;

    /**
     * Character-to-id map filled by loadDictionaryFile, shared by both load paths and cleared by
     * unload.
     */
    private final Map<String, Integer> dic = new HashMap<>();
    private Interpreter tflite;

    private final List<String> labels = new ArrayList<>();

    private TextCNNUtils(Context context, String modelPath, String dicPath, String labelPath) {
        this.context = context;
        this.modelPath = modelPath;
        this.labelPath = labelPath;
        this.dicPath = dicPath;
    }

    /**
     * Only the first call constructs the instance, so the context and paths passed on later calls
     * are ignored; refresh is the way to change paths.
     */
    public static TextCNNUtils getInstance(Context context, String modelPath, String dicPath, String labelPath) {
        if (mInstance == null) {
            synchronized (TextCNNUtils.class) {
                if (mInstance == null) {
                    mInstance = new TextCNNUtils(context, modelPath, dicPath, labelPath);
                }
            }
        }
        return mInstance;
    }

    /**
     * Each step logs and swallows its own IOException, so a missing file leaves that part empty
     * instead of throwing.
     */
    public void load() {
        loadModel();
        loadDictionary();
        loadLabels();
    }

    /**
     * The paths here are asset names and are not stored; dictionary or label read errors propagate
     * as IOException, while a model error is only logged.
     */
    public void load(AssetManager assetManager, String modelPath,
                     String dicPath, String labelPath) throws IOException {
        loadModel(assetManager,modelPath);
        loadDictionaryFile(assetManager, dicPath);
        loadLabelFile(assetManager, labelPath);
    }

    /**
     * Unloads first so the dictionary and labels are not appended on top of the old entries, then
     * reloads from the new file paths.
     */
    public void refresh(String modelPath, String labelPath, String dicPath) {
        unload();
        this.modelPath = modelPath;
        this.labelPath = labelPath;
        this.dicPath = dicPath;
        load();
    }

    /**
     * A previous interpreter is not closed here; unload does that, as refresh does before
     * reloading.
     */
    private synchronized void loadModel(AssetManager assetManager,String filePath) {
        try {
            MappedByteBuffer model = loadModelFile(assetManager,filePath);

            tflite = new Interpreter(model);
            Log.v(TAG, "TFLite model loaded.");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private synchronized void loadModel() {
        try {
            MappedByteBuffer model = loadModelFile(modelPath);
            tflite = new Interpreter(model);
            Log.v(TAG, "TFLite model loaded.");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private synchronized void loadDictionary() {
        try {
            loadDictionaryFile(dicPath);
            Log.v(TAG, "Dictionary loaded.");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private synchronized void loadLabels() {
        try {
            loadLabelFile(labelPath);
            Log.v(TAG, "Labels loaded.");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Closes the interpreter but keeps the reference, so classify must not run again until a load
     * has assigned a new one.
     */
    public synchronized void unload() {
        if (tflite != null) {
            tflite.close();
        }
        dic.clear();
        labels.clear();
    }

    public synchronized List<Result> classify(String text) {
        int[][] input = tokenizeInputText(text);
        Log.v(TAG, "Classifying text with TF Lite...");

        // The model writes one long class index into this one-element array.
        long[] output = new long[1];
        tflite.run(input, output);

        PriorityQueue<Result> pq =
                new PriorityQueue<>(
                        MAX_RESULTS,
                        (lhs, rhs) -> Float.compare(rhs.getConfidence(), lhs.getConfidence()));
        // Index 0 or 1 selects the matching label with confidence 1.0; any other value adds
        // nothing, so the returned list is empty.
        long temp = output[0];
        if(temp == 0)
        {
            pq.add(new Result("" + 0, labels.get(0), (float) 1));
        }else if(temp == 1)
        {
            pq.add(new Result("" + 0, labels.get(1), (float) 1));
        }

        // Polling drains the queue in descending confidence, giving a list sorted best first.
        final ArrayList<Result> results = new ArrayList<>();
        while (!pq.isEmpty()) {
            results.add(pq.poll());
        }
        return results;
    }

    /**
     * Tokenizes the same way as classify and hands the ids, wrapped in a JunkClassifyBean, to the
     * remote client built for url.
     */
    public synchronized List<Result> remoteClassify(String text, String url) {
        int[][] input = tokenizeInputText(text);
        Log.v(TAG, "Classifying text by send request...");

        RemoteTextClassificationClient remoteTextClassificationClient = RemoteTextClassificationClient.getInstance(url);
        JunkClassifyBean jccb = new JunkClassifyBean();
        jccb.setInput(input);
        remoteTextClassificationClient.remotePredict(jccb);
        return null;
    }


    /**
     * Maps the whole file read-only; a mapped buffer stays valid after its channel closes, so
     * returning it from the try block is fine.
     */
    private static MappedByteBuffer loadModelFile(String filePath) throws IOException {
        File file = new File(filePath);
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            FileChannel fc = inputStream.getChannel();
            long fileSize = file.length();
            return fc.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
        }
    }

    /**
     * An asset can sit inside a larger packed file, so only its start offset and declared length
     * are mapped rather than the whole underlying file.
     */
    private static MappedByteBuffer loadModelFile(AssetManager assetManager,
                                                  String filePath) throws IOException {
        try (AssetFileDescriptor fileDescriptor = assetManager.openFd(filePath);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        }
    }

    /**
     * Appends one label per line in order; lines are added, not replaced, so the list should be
     * empty first.
     */
    private void loadLabelFile(String filename) throws IOException {
        try (InputStream mobileNetInputStream = new FileInputStream(filename);
             BufferedReader br = new BufferedReader(new InputStreamReader(mobileNetInputStream))) {
            while (br.ready()) {
                labels.add(br.readLine());
            }
        }
    }
    private void loadLabelFile(AssetManager assetManager,String filename) throws IOException {
        try (InputStream mobileNetInputStream = assetManager.open(filename);
             BufferedReader br = new BufferedReader(new InputStreamReader(mobileNetInputStream))) {
            while (br.ready()) {
                labels.add(br.readLine());
            }
        }

    }

    /**
     * Each line holds a token and an id separated by a space, and lines with fewer than two fields
     * are skipped without counting. The first counted line is not parsed and maps the single space
     * to id 0; later lines map field 0 to the integer in field 1, so "a 5" gives a → 5.
     */
    private void loadDictionaryFile(String filename) throws IOException {
        try (InputStream dictInputStream = new FileInputStream(filename);
             BufferedReader br1 = new BufferedReader(new InputStreamReader(dictInputStream))) {
            int index = 0;
            while (br1.ready()) {
                List<String> tmp = Arrays.asList(br1.readLine().split(" "));
                if (tmp.size() < 2) {
                    continue;
                }
                if (index == 0) {
                    dic.put(" ", 0);
                } else {
                    dic.put(tmp.get(0), Integer.parseInt(tmp.get(1)));
                }
                index++;
            }
        }

    }

    /**
     * Same parsing as the file-based version, reading from an asset stream instead.
     */
    private void loadDictionaryFile(AssetManager assetManager, String filename) throws IOException {
        try (InputStream dictInputStream = assetManager.open(filename);
             BufferedReader br1 = new BufferedReader(new InputStreamReader(dictInputStream))) {
            int index = 0;
            while (br1.ready()) {
                List<String> tmp = Arrays.asList(br1.readLine().split(" "));
                if (tmp.size() < 2) {
                    continue;
                }
                if (index == 0) {
                    dic.put(" ", 0);
                } else {
                    dic.put(tmp.get(0), Integer.parseInt(tmp.get(1)));
                }
                index++;
            }
        }
    }

    // Maps each character to its dictionary id; short texts are left-padded with 0,
    // long texts keep only their tail.
    int[][] tokenizeInputText(String text) {
        int[] tmp = new int[SENTENCE_LEN];
        if (dic.containsKey(START)) {
            tmp[0] = dic.get(START);
        }
        int pad_len = 0;
        String newText;
        // Example: a 650-character text keeps its last 600 characters with pad_len 0; a
        // 10-character text gets pad_len 590, so its ids fill positions 590 to 599.
        if (text.length() > SENTENCE_LEN) {
            newText = text.substring(text.length() - SENTENCE_LEN);
        } else {
            newText = text;
            pad_len = SENTENCE_LEN - text.length();
        }
        char[] splitTextList = newText.toCharArray();

        // Positions below pad_len hold 0, and any other position i holds the id of character i -
        // pad_len.
        for (int i = 0; i < SENTENCE_LEN; i++) {
            if (i < pad_len) {
                tmp[i] = 0;
            } else {
                // Single characters are the tokens, so each char is looked up as a one-character
                // string.
                String word = String.valueOf(splitTextList[i - pad_len]);
                if (dic.containsKey(word)) {
                    tmp[i] = dic.get(word);
                } else {
                    // Characters absent from the dictionary take the id stored under UNKNOWN.
                    tmp[i] = dic.get(UNKNOWN);
                }
            }
        }
        // Wrapped as a batch of one row, shape 1 x 600, for the interpreter's input.
        return new int[][]{
                tmp
        };

    }


    /**
     * These package-private accessors return the live fields themselves.
     */
    Map<String, Integer> getDic() {
        return dic;
    }

    Interpreter getTflite() {
        return tflite;
    }

    List<String> getLabels() {
        return labels;
    }

    /**
     * One classification outcome; with all three fields set, toString gives for example "[0] title
     * (100.0%)" for confidence 1.
     */
    public static class Result {
        private final String id;
        private final String title;
        private final Float confidence;

        public Result(final String id, final String title, final Float confidence) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }

        @Override
        public String toString() {
            // Null fields are skipped, and trim drops the trailing space that each part adds.
            String resultString = "";
            if (id != null) {
                resultString += "[" + id + "] ";
            }
            if (title != null) {
                resultString += title + " ";
            }
            if (confidence != null) {
                resultString += String.format("(%.1f%%) ", confidence * 100.0f);
            }
            return resultString.trim();
        }
    }
}
