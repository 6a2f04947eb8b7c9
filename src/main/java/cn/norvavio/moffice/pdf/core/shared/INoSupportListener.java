package cn.norvavio.moffice.pdf.core.shared;

/**
 * Marker interface with no methods; nothing in the code shown calls it.
 */
public interface INoSupportListener {
}
