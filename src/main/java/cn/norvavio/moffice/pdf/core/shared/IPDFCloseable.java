package cn.norvavio.moffice.pdf.core.shared;

import java.io.Closeable;

/**
 * Identifies that this object should be closed before its destructor invoked.
 */
public interface IPDFCloseable extends Closeable {
}
