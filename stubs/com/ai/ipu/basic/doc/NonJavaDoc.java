// Stand-in for the maker's imported annotation com.ai.ipu.basic.doc.NonJavaDoc (not served on Maven Central).
package com.ai.ipu.basic.doc;

/**
 * 标记不生成Javadoc的类
 */
public @interface NonJavaDoc {
}
