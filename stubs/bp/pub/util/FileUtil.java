/*
 * A small stand-in for the maker's bp.pub.util.FileUtil, which no registry serves. It holds only
 * the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;
import org.springframework.util.ResourceUtils;

/**
 * File helpers. A path starting with "classpath:" names a class-loader resource (from the
 * classpath root); any other path is a file system path.
 */
public class FileUtil {

    private static final String CLASSPATH_PREFIX = "classpath:";

    /**
     * Returns the file for a path. The file need not exist. A "classpath:" resource that exists
     * must be a plain file (not inside a jar); one that does not exist yet is placed below the
     * first directory root of the classpath.
     */
    public static File getFile(String path) throws IOException {
        if (!path.startsWith(CLASSPATH_PREFIX)) {
            return new File(path);
        }
        String name = getResourceName(path);
        ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
        URL url = classLoader.getResource(name);
        if (url != null) {
            return ResourceUtils.getFile(url);
        }
        URL root = classLoader.getResource("");
        if (root == null) {
            throw new FileNotFoundException("No classpath directory for " + path);
        }
        return new File(ResourceUtils.getFile(root), name);
    }

    /**
     * Returns the absolute file system path for a path, as resolved by {@link #getFile(String)}.
     */
    public static String getFilePath(String path) throws IOException {
        return getFile(path).getAbsolutePath();
    }

    /**
     * Opens a path for reading. A missing file or resource throws an IOException.
     */
    public static InputStream getInputStream(String path) throws IOException {
        if (!path.startsWith(CLASSPATH_PREFIX)) {
            return new FileInputStream(path);
        }
        InputStream inputStream = ClassUtils.getDefaultClassLoader().getResourceAsStream(getResourceName(path));
        if (inputStream == null) {
            throw new FileNotFoundException(path + " was not found");
        }
        return inputStream;
    }

    /**
     * Reads a resource, relative to the classpath root of the anchor class's loader, as UTF-8 text.
     */
    public static String read(String path, Class<?> anchor) throws IOException {
        InputStream inputStream = anchor.getClassLoader().getResourceAsStream(path);
        if (inputStream == null) {
            throw new FileNotFoundException("classpath:" + path + " was not found");
        }
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a Spring resource as UTF-8 text. A missing resource throws an IOException.
     */
    public static String read(Resource resource) throws IOException {
        try (InputStream in = resource.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Lists, sorted, the names of the immediate sub-directories of a classpath directory, which may
     * be a plain directory or lie inside a jar. An absent directory gives an empty list.
     *
     * @param dir         directory relative to the classpath root, e.g. "jdbcDrivers"
     * @param anchor      class whose loader is used when classLoader is null
     * @param classLoader loader to search, or null
     */
    public static List<String> listFirstDirectoryNames(String dir, Class<?> anchor, ClassLoader classLoader) throws IOException {
        if (classLoader == null) {
            classLoader = anchor.getClassLoader();
        }
        URL url = classLoader.getResource(dir);
        Set<String> names = new TreeSet<>();
        if (url == null) {
            return new ArrayList<>(names);
        }
        if (ResourceUtils.URL_PROTOCOL_FILE.equals(url.getProtocol())) {
            File[] subDirs = ResourceUtils.getFile(url).listFiles(File::isDirectory);
            if (subDirs != null) {
                for (File subDir : subDirs) {
                    names.add(subDir.getName());
                }
            }
            return new ArrayList<>(names);
        }
        URLConnection connection = url.openConnection();
        if (!(connection instanceof JarURLConnection)) {
            throw new IOException("Cannot list the directory " + url);
        }
        JarURLConnection jarConnection = (JarURLConnection) connection;
        // Uncached, so that closing the jar here does not close it for other users.
        jarConnection.setUseCaches(false);
        String prefix = jarConnection.getEntryName();
        if (!prefix.endsWith("/")) {
            prefix = prefix + "/";
        }
        try (JarFile jarFile = jarConnection.getJarFile()) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(prefix)) {
                    int slash = name.indexOf('/', prefix.length());
                    if (slash > prefix.length()) {
                        names.add(name.substring(prefix.length(), slash));
                    }
                }
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * "classpath:/a/b.xml" and "classpath:a/b.xml" both give "a/b.xml".
     */
    private static String getResourceName(String path) {
        String name = path.substring(CLASSPATH_PREFIX.length());
        return name.startsWith("/") ? name.substring(1) : name;
    }
}
