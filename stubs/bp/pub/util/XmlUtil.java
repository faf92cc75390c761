/*
 * A small stand-in for the maker's bp.pub.util.XmlUtil, which no registry serves. It holds only
 * the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * dom4j helpers. Paths are resolved by {@link FileUtil#getFile(String)}, so "classpath:" works.
 */
public class XmlUtil {

    /**
     * Parses the XML file at path. When it does not exist, a new empty Document is returned if
     * create is true, and a FileNotFoundException is thrown otherwise.
     */
    public static Document getDocumentIfNonExistToNewCreate(String path, boolean create) throws IOException, DocumentException {
        File file = FileUtil.getFile(path);
        if (file.isFile()) {
            return new SAXReader().read(file);
        }
        if (!create) {
            throw new FileNotFoundException(path + " was not found");
        }
        return DocumentHelper.createDocument();
    }

    /**
     * Writes the document to path in the given format, creating the parent directories.
     */
    public static void writeXml(Document document, String path, OutputFormat format) throws IOException {
        File file = FileUtil.getFile(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(document);
            writer.flush();
        }
    }
}
