/*
 * A small stand-in for the maker's bp.xml.service.manager.XmlManagerService, which no registry
 * serves. It holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.xml.service.manager;

import bp.pub.ids.UUIDGenerator;
import bp.pub.util.FileUtil;
import bp.pub.util.xml.XmlManagerException;
import bp.xml.annotation.x.XmlManagerConfiguration;

import com.alibaba.druid.filter.config.ConfigTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Keeps a list of T in one XML file, described by the subclass's {@link XmlManagerConfiguration}.
 * <p>
 * Layout: the root element is rootName; each record is a child element named after T's simple
 * name, with one attribute per non-null instance field of T. Values are read back into the fields
 * (attributes or child-element text), converted to the field type; unknown names are ignored.
 * With encoded on, the non-empty values of the listed fields are stored as "ENC(...)" holding
 * Druid's ConfigTools cipher with its default key pair.
 */
public abstract class XmlManagerService<T> {

    private static final String CLASSPATH_PREFIX = "classpath:";
    private static final String ENCRYPTED_PREFIX = "ENC(";
    private static final String ENCRYPTED_SUFFIX = ")";

    private final XmlManagerConfiguration xmlManagerConfiguration;
    private final Class<T> voClass;
    private String xmlFilePath;
    private boolean encoded;
    private boolean needEncryptRewrite;

    @SuppressWarnings("unchecked")
    public XmlManagerService() {
        xmlManagerConfiguration = getClass().getAnnotation(XmlManagerConfiguration.class);
        voClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        xmlFilePath = xmlManagerConfiguration.path();
        encoded = xmlManagerConfiguration.encoded();
    }

    public XmlManagerConfiguration getXmlManagerConfiguration() {
        return xmlManagerConfiguration;
    }

    /**
     * Overrides the annotation's path.
     */
    public void setXmlFilePath(String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }

    /**
     * Overrides the annotation's encoded flag.
     */
    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }

    /**
     * True when the last getList ran encoded and found a listed field stored in plaintext.
     */
    public boolean isNeedEncryptRewrite() {
        return needEncryptRewrite;
    }

    /**
     * Whether the classpath resource, or the file, exists.
     */
    public boolean existsFile() {
        if (xmlFilePath.startsWith(CLASSPATH_PREFIX)) {
            String name = xmlFilePath.substring(CLASSPATH_PREFIX.length());
            name = name.startsWith("/") ? name.substring(1) : name;
            return ClassUtils.getDefaultClassLoader().getResource(name) != null;
        }
        return new File(xmlFilePath).isFile();
    }

    /**
     * Reads all records into a new mutable list.
     */
    public List<T> getList() throws XmlManagerException {
        needEncryptRewrite = false;
        Document document;
        try (InputStream in = FileUtil.getInputStream(xmlFilePath)) {
            document = new SAXReader().read(in);
        } catch (Exception e) {
            throw new XmlManagerException("Cannot read " + xmlFilePath, e);
        }
        List<T> list = new ArrayList<>();
        for (Element element : document.getRootElement().elements()) {
            T vo;
            try {
                vo = voClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new XmlManagerException("Cannot create " + voClass.getName(), e);
            }
            DirectFieldAccessor accessor = new DirectFieldAccessor(vo);
            try {
                for (Attribute attribute : element.attributes()) {
                    setValue(accessor, attribute.getName(), attribute.getValue());
                }
                for (Element child : element.elements()) {
                    setValue(accessor, child.getName(), child.getText());
                }
            } catch (RuntimeException e) {
                throw new XmlManagerException("Cannot read a " + element.getName() + " of " + xmlFilePath, e);
            }
            list.add(vo);
        }
        return list;
    }

    /**
     * Overwrites the file so that it holds exactly these records.
     */
    public void saveListCover(List<T> list) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(xmlManagerConfiguration.rootName());
        String idField = xmlManagerConfiguration.idField();
        for (T vo : list) {
            if (xmlManagerConfiguration.autoGenerateId() && !idField.isEmpty()) {
                DirectFieldAccessor accessor = new DirectFieldAccessor(vo);
                Object id = accessor.getPropertyValue(idField);
                if (id == null || id.toString().isEmpty()) {
                    accessor.setPropertyValue(idField, UUIDGenerator.getUUID());
                }
            }
            Element element = root.addElement(voClass.getSimpleName());
            ReflectionUtils.doWithFields(voClass, field -> {
                ReflectionUtils.makeAccessible(field);
                Object value = field.get(vo);
                if (value != null) {
                    element.addAttribute(field.getName(), encodeValue(field.getName(), value.toString()));
                }
            }, field -> !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic());
        }
        try {
            File file = FileUtil.getFile(xmlFilePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
                writer.write(document);
                writer.flush();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + xmlFilePath, e);
        }
    }

    /**
     * Overwrites the file so that it holds exactly these records.
     */
    public void saveArrayCover(T[] array) {
        saveListCover(Arrays.asList(array));
    }

    private void setValue(DirectFieldAccessor accessor, String name, String text) {
        if (accessor.isWritableProperty(name)) {
            accessor.setPropertyValue(name, decodeValue(name, text));
        }
    }

    private boolean isEncodedField(String name, String text) {
        return encoded && !text.isEmpty() && Arrays.asList(xmlManagerConfiguration.fields()).contains(name);
    }

    /**
     * Gives the plaintext of a marked value, or null when it carries no marker or does not decrypt.
     */
    private static String decrypt(String text) {
        if (!text.startsWith(ENCRYPTED_PREFIX) || !text.endsWith(ENCRYPTED_SUFFIX)) {
            return null;
        }
        try {
            return ConfigTools.decrypt(text.substring(ENCRYPTED_PREFIX.length(), text.length() - ENCRYPTED_SUFFIX.length()));
        } catch (Exception e) {
            return null;
        }
    }

    private String decodeValue(String name, String text) {
        if (!isEncodedField(name, text)) {
            return text;
        }
        String plain = decrypt(text);
        if (plain == null) {
            needEncryptRewrite = true;
            return text;
        }
        return plain;
    }

    private String encodeValue(String name, String text) {
        // A value that already decrypts is written as it is, so it is never encrypted twice.
        if (!isEncodedField(name, text) || decrypt(text) != null) {
            return text;
        }
        try {
            return ENCRYPTED_PREFIX + ConfigTools.encrypt(text) + ENCRYPTED_SUFFIX;
        } catch (Exception e) {
            throw new RuntimeException("Cannot encrypt the field " + name, e);
        }
    }
}
