/*
 * Gathers shared constants: a string key, public int codes 1 and 2, private modes 3 to 5 visible
 * only inside this class, a fixed folder, a file-name prefix, an argument key and a default
 * string.
 */
package cn.norvavio.moffice.pdf.core.util;

public class CommonData {

    public static final String ESTIMATE_KEY = "estimateKey";

    public static final int ESTIMATE_COMPRESS_REQUEST_CODE = 1;

    public static final int COMPRESSING_REQUEST_CODE = 2;

    private static final int STANDARD_MODE = 3;
    private static final int REDUCE_MODE = 4;
    private static final int CLEAR_MODE = 5;

    // 存放处理后生成的新文件的路径
    public static final String FOLDER_PATH = "/storage/emulated/0/ya suo/";

    // 新文件的前缀
    public static final String NEW_FILE_PREFIX = "wps_";

    // 传递原始文件的路径
    public static final String FILE_PATH = "filePath";

    // 输入输出参数默认值
    public static final String DEFAULT_VALUE = "-1,-1,-1";
}
