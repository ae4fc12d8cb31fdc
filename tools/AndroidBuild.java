/*
 * Unpacks every AAR under target/aar/main and target/aar/test, merges resources, then runs aapt
 * over the result. Main AARs go first: their classes land in target/classes, their res folders
 * join the merge after src/main/res, and their packages are added when their classes read their
 * own R. Test AARs only add classes to target/test-classes. The merged folder and the package list
 * then drive a single aapt call, whose generated sources are cleaned of Manifest classes
 * afterwards.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Build step run by the JDK's source launcher (see pom.xml): puts the classes of the AARs that Maven copied to
 * target/aar onto the class paths, merges their resources with src/main/res into one folder, and runs Debian's
 * aapt, which writes R.java for each package that reads its own R and the resource apk that Robolectric loads.
 *
 * Arguments: project folder, framework-res.apk, the project's own packages that import their own R (colon-separated).
 */
public class AndroidBuild {
    /**
     * Reads the first package="..." in the AAR manifest, taken as plain UTF-8 text; for example
     * package = "com.x.lib" yields com.x.lib.
     */
    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path merged = target.resolve("res-merged");
        Path generated = target.resolve("generated-sources/aapt");
        // Both output folders are emptied first: the merge skips files that already exist, so
        // leftovers from an earlier run would win over new resources.
        deleteTree(merged);
        deleteTree(generated);
        Files.createDirectories(generated);

        // The LinkedHashSet keeps the given order, so the first package on the command line is the
        // one that becomes --custom-package, and a package that an AAR adds again is not listed
        // twice.
        Set<String> packages = new LinkedHashSet<>(List.of(args[2].split(":")));
        List<Path> resFolders = new ArrayList<>();
        // src/main/res comes first, so its files and values win over any AAR's in the merge.
        resFolders.add(base.resolve("src/main/res"));
        Set<String> mainAars = new LinkedHashSet<>();
        // AARs come sorted by file name, so their precedence in the merge is the same on every
        // run.
        for (Path aar : listAars(target.resolve("aar/main"))) {
            mainAars.add(aar.getFileName().toString());
            Path dir = target.resolve("aar-unpacked").resolve(aar.getFileName().toString());
            // The unpack folder is cleared so that entries missing from a newer AAR do not linger.
            deleteTree(dir);
            String pkg = unpackAar(aar, dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                resFolders.add(dir.resolve("res"));
            }
            // An AAR without a manifest, or with no package attribute, gets no R of its own.
            if (pkg != null && readsOwnR(dir, pkg)) {
                packages.add(pkg);
            }
        }
        for (Path aar : listAars(target.resolve("aar/test"))) {
            // A test AAR of the same file name as a main one is skipped, since its classes are
            // already on the main class path; test AARs add no resources and no packages.
            if (!mainAars.contains(aar.getFileName().toString())) {
                Path dir = target.resolve("aar-unpacked").resolve(aar.getFileName().toString());
                deleteTree(dir);
                unpackAar(aar, dir, target.resolve("test-classes"));
            }
        }

        new ResourceMerger().merge(resFolders, merged);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[1], "-S", merged.toString(), "-J", generated.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The packages are split so that, for example, "a.b:c.d" gives --custom-package a.b and
        // --extra-packages c.d; with a single package the extra list is an empty string.
        List<String> extra = new ArrayList<>(packages);
        // The app package keeps its given R (src/main/java); the first package takes the generated one's place.
        command.add("--custom-package");
        command.add(extra.remove(0));
        command.add("--extra-packages");
        command.add(String.join(":", extra));
        Path assets = base.resolve("src/main/assets");
        // Assets are optional and passed only when the folder exists.
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        // aapt's output goes straight to the build log, and a non-zero exit stops the build with
        // the full command line.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
        // aapt writes a Manifest class beside R where the manifest declares a permission; the given ones stay.
        try (var stream = Files.walk(generated)) {
            // Path.endsWith compares whole name elements, so only files named exactly
            // Manifest.java are removed.
            for (Path manifest : stream.filter(p -> p.endsWith("Manifest.java")).toList()) {
                Files.delete(manifest);
            }
        }
    }

    /**
     * Returns an empty list when Maven copied no AARs of that scope.
     */
    static List<Path> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (var stream = Files.list(dir)) {
            return stream.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unpacks an AAR into dir, and its classes.jar and libs/*.jar into classes; returns its package. */
    static String unpackAar(Path aar, Path dir, Path classes) throws IOException {
        String pkg = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            // Each readAllBytes reads only the current zip entry.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                byte[] data = zip.readAllBytes();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unpackJar(data, classes);
                    // Jars are also kept flat under dir/jars, with libs/foo.jar stored as
                    // libs_foo.jar, for readsOwnR to scan.
                    write(dir.resolve("jars").resolve(name.replace('/', '_')), data);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(data, StandardCharsets.UTF_8));
                    pkg = m.find() ? m.group(1) : null;
                } else if (name.startsWith("res/")) {
                    write(dir.resolve(name), data);
                }
            }
        }
        return pkg;
    }

    static void unpackJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                // META-INF entries and module-info.class are left out; any other file of the same
                // name from a later jar overwrites the earlier one, since Files.write truncates.
                if (!entry.isDirectory() && !name.startsWith("META-INF/") && !name.equals("module-info.class")) {
                    write(classes.resolve(name), zip.readAllBytes());
                }
            }
        }
    }

    /** Whether a class of the AAR refers to the R class of its package. */
    static boolean readsOwnR(Path dir, String pkg) throws IOException {
        // Class files name inner R classes in internal form, so for com.x.lib the needle is the
        // bytes of "com/x/lib/R$", which matches references such as com/x/lib/R$string.
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        for (Path jar : listSorted(dir.resolve("jars"))) {
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    // The first class that contains the needle ends the search.
                    if (entry.getName().endsWith(".class") && contains(zip.readAllBytes(), needle)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static List<Path> listSorted(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (var stream = Files.list(dir)) {
            return stream.sorted().toList();
        }
    }

    static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    static void write(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (var stream = Files.walk(dir)) {
                // Sorting in reverse puts each child path after its parent's prefix order, so
                // files and subfolders are deleted before the folder that holds them.
                for (Path p : stream.sorted((a, b) -> b.compareTo(a)).toList()) {
                    Files.delete(p);
                }
            }
        }
    }

    /**
     * Merges res folders into one, the first folder winning. Files outside values* are copied as they are; the
     * values of each qualifier go into one file, where each attr is defined once (at the top of values/),
     * declare-styleables of the same name are united, and &lt;id name=".."/&gt; becomes an item aapt 10 reads.
     */
    static class ResourceMerger {
        final DocumentBuilder builder;
        /**
         * Maps each qualifier, such as values or values-de, to its resources keyed by type and
         * name; the TreeMap writes qualifiers in sorted order.
         */
        final Map<String, Map<String, Element>> values = new TreeMap<>();
        /**
         * Top-level attr definitions by name, in the order first seen, all written into values/.
         */
        final Map<String, Element> attrs = new LinkedHashMap<>();
        /**
         * Namespace prefix to URI; the first URI seen for a prefix is kept.
         */
        final Map<String, String> namespaces = new TreeMap<>();
        /**
         * Owner document of every imported or created element, so they can be appended to the
         * output roots.
         */
        final Document out;

        ResourceMerger() throws Exception {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            builder = factory.newDocumentBuilder();
            out = builder.newDocument();
        }

        void merge(List<Path> folders, Path merged) throws Exception {
            // Only the first folder counts as own, which is where public declarations are kept.
            boolean first = true;
            for (Path res : folders) {
                for (Path typeDir : listSorted(res)) {
                    String qualifier = typeDir.getFileName().toString();
                    for (Path file : listSorted(typeDir)) {
                        // Only xml files in values folders are merged; every other file is copied
                        // whole, and a file already copied from an earlier folder is kept.
                        if (qualifier.startsWith("values") && file.toString().endsWith(".xml")) {
                            readValues(qualifier, file, first);
                        } else {
                            Path dest = merged.resolve(qualifier).resolve(file.getFileName().toString());
                            if (!Files.exists(dest)) {
                                Files.createDirectories(dest.getParent());
                                Files.copy(file, dest);
                            }
                        }
                    }
                }
                first = false;
            }
            // The plain values folder is always written, because the top-level attrs go there even
            // when no folder had values/.
            values.computeIfAbsent("values", q -> new LinkedHashMap<>());
            for (Map.Entry<String, Map<String, Element>> folder : values.entrySet()) {
                Element root = out.createElement("resources");
                // Every output file declares all namespace prefixes seen in any input.
                for (Map.Entry<String, String> ns : namespaces.entrySet()) {
                    root.setAttribute("xmlns:" + ns.getKey(), ns.getValue());
                }
                if (folder.getKey().equals("values")) {
                    for (Element attr : attrs.values()) {
                        root.appendChild(attr);
                    }
                }
                for (Element element : folder.getValue().values()) {
                    root.appendChild(element);
                }
                // For example values-de ends up in res-merged/values-de/values.xml.
                Path file = merged.resolve(folder.getKey()).resolve("values.xml");
                Files.createDirectories(file.getParent());
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                transformer.transform(new DOMSource(root), new StreamResult(bytes));
                Files.write(file, bytes.toByteArray());
            }
        }

        void readValues(String qualifier, Path file, boolean own) throws Exception {
            Document doc;
            try (InputStream in = Files.newInputStream(file)) {
                doc = builder.parse(in);
            }
            Element root = doc.getDocumentElement();
            NamedNodeMap rootAttrs = root.getAttributes();
            for (int i = 0; i < rootAttrs.getLength(); i++) {
                Node a = rootAttrs.item(i);
                if (a.getNodeName().startsWith("xmlns:")) {
                    // Drops the six characters of "xmlns:" to keep only the prefix.
                    namespaces.putIfAbsent(a.getNodeName().substring(6), a.getNodeValue());
                }
            }
            Map<String, Element> folder = values.computeIfAbsent(qualifier, q -> new LinkedHashMap<>());
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element)) {
                    continue;
                }
                Element element = (Element) out.importNode(node, true);
                String tag = element.getTagName();
                String name = element.getAttribute("name");
                // Comment markers and skip entries are dropped, as are public declarations of any
                // folder but the first.
                if (tag.equals("eat-comment") || tag.equals("skip") || (tag.equals("public") && !own)) {
                    continue;
                }
                if (tag.equals("attr")) {
                    defineAttr(element);
                    continue;
                }
                if (tag.equals("id")) {
                    // The new item keeps only the name; other attributes and children of the
                    // original id are not carried over.
                    element = out.createElement("item");
                    element.setAttribute("type", "id");
                    element.setAttribute("name", name);
                    tag = "item";
                }
                String type = tag.equals("item") && element.hasAttribute("type") ? element.getAttribute("type") : tag;
                // Keys look like string/app_name, dimen/x for an item of type dimen, or
                // public/string/app_name, so putIfAbsent below keeps the first folder's definition
                // of each.
                String key = tag.equals("public") ? "public/" + element.getAttribute("type") + "/" + name : type + "/" + name;
                // Styleables of one name become one element whose children are bare attr
                // references; each attr's format or enum body goes to the top-level definitions
                // instead, except for android: attrs, which are referenced only.
                if (tag.equals("declare-styleable")) {
                    Element existing = folder.get(key);
                    Element target = existing != null ? existing : out.createElement("declare-styleable");
                    target.setAttribute("name", name);
                    Set<String> have = new LinkedHashSet<>();
                    for (Node c = target.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            have.add(((Element) c).getAttribute("name"));
                        }
                    }
                    for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element && ((Element) c).getTagName().equals("attr")) {
                            Element attr = (Element) c;
                            String attrName = attr.getAttribute("name");
                            if (!attrName.startsWith("android:")) {
                                defineAttr((Element) attr.cloneNode(true));
                            }
                            // The have set stops an attr that several sources list from appearing
                            // twice in the styleable.
                            if (have.add(attrName)) {
                                Element ref = out.createElement("attr");
                                ref.setAttribute("name", attrName);
                                target.appendChild(ref);
                            }
                        }
                    }
                    folder.put(key, target);
                } else {
                    folder.putIfAbsent(key, element);
                }
            }
        }

        /** Keeps the first definition of an attr that gives its format; a bare one only until such a one comes. */
        void defineAttr(Element attr) {
            String name = attr.getAttribute("name");
            if (name.startsWith("android:")) {
                return;
            }
            // The next sibling is taken before removal, since removeChild unlinks c from the
            // chain.
            for (Node c = attr.getFirstChild(); c != null; ) {
                Node next = c.getNextSibling();
                if (c instanceof Element && ((Element) c).getTagName().equals("eat-comment")) {
                    attr.removeChild(c);
                }
                c = next;
            }
            // A definition is full when it names a format or has children such as enum or flag
            // values; a bare attr seen first in a styleable is later replaced by, say, one with
            // format="color", while a second full one never replaces the first.
            boolean full = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
            Element existing = attrs.get(name);
            boolean existingFull = existing != null
                    && (existing.hasAttribute("format") || existing.getElementsByTagName("*").getLength() > 0);
            if (existing == null || (full && !existingFull)) {
                attrs.put(name, attr);
            }
        }
    }
}
