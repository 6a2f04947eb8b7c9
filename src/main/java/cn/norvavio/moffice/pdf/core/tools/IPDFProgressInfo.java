package cn.norvavio.moffice.pdf.core.tools;

/**
 * The progress callback that PDFMerge and PDFSplit hand to the native merge and split; the native
 * side reports to it.
 */
public interface IPDFProgressInfo {
}
