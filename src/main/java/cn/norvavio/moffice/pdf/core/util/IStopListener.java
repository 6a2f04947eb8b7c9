package cn.norvavio.moffice.pdf.core.util;

/**
 * Declares no methods, so implementing it adds no behaviour.
 */
public interface IStopListener {
}
