package com.email.sdk.customUtil.xml

/**
 * This exception is thrown to signal XML Pull Parser related faults.
 */
class XmlPullParserException : Exception {
    /** Optional root cause of the exception.   */
    var detail: Throwable? = null
        protected set

    /** the line number where the exception occured.   */
    var lineNumber: Int = -1
        protected set

    /** the column number where the exception occured.   */
    var columnNumber: Int = -1
        protected set

    /**
     * Base constructor to agree with super.
     */
    constructor(msg: String?) : super(msg)

    /**
     * Base constructor to agree with super. Sets position of exception.
     */
    constructor(msg: String?, parser: XmlPullParser?, chain: Throwable?) : super(
        (if ((msg == null)) "" else "$msg ") +
                (if ((parser == null)) ""
                else ("(position:" + parser.getPositionDescription()) + ") ") +
                (if (chain == null) "" else "caused by: $chain")
    ) {
        // Position is copied only when a parser is given, otherwise line and column stay -1. The
        // message joins the parts present, e.g. "bad tag (position:P) caused by: E".
        if (parser != null) {
            lineNumber = parser.getLineNumber()
            columnNumber = parser.getColumnNumber()
        }
        // The chain is kept here as well as appearing in the message text.
        detail = chain
    }
}
