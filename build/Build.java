/*
 * Prepares generated inputs for an Android app build from library archives and the app sources.
 * Four command-line arguments are stored in static fields that every step reads. main runs the
 * steps in a fixed order because later steps read what earlier ones produce: the directories under
 * target/aar feed both class unpacking and the resource compile. Most steps skip work already on
 * disk, judged by an existing directory, a stamp file or an unchanged hosts file, so a rerun is
 * cheap. Jetifier runs in-process, while aapt and keytool run as child processes, and a non-zero
 * exit from any of them stops the build.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the build, run by the pom (antrun) before compiling:
 * 1. jetifies the support-library-era libraries in target/support into target/aar;
 * 2. unpacks the libraries' classes into target/libclasses and target/classes (test-only AARs into target/test-classes);
 * 3. runs Debian's aapt: R.java for the app and every library package, and the resource package Robolectric loads;
 * 4. writes the hosts file and the self-signed certificate that point the app's URL hosts at the backend replacement.
 * Usage: java -cp jetifier... build/Build.java BASE_DIR TARGET_DIR FRAMEWORK_RES_APK BACKEND_ADDRESS
 */
public class Build {
    /**
     * Set once by main and read by every step; made absolute so paths written into the test config
     * and handed to child processes do not depend on the working directory.
     */
    static Path base, target;
    /**
     * framework is handed to aapt as -I; address is the target of every hosts line and the IP
     * entry of the certificate's SAN.
     */
    static String framework, address;

    /**
     * Needs at least four arguments. unpackAars and jetify must run before unpackClasses and aapt,
     * because those two list target/aar, and aapt writes the app.ap_ the test config names.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        framework = args[2];
        address = args[3];
        // Main and test-only AARs land in separate trees so unpackClasses can send their classes
        // to target/classes or target/test-classes.
        unpackAars("aar-files", "aar");
        unpackAars("aar-test-files", "aar-test");
        jetify();
        unpackClasses();
        aapt(target.resolve("generated-sources/r"), target.resolve("app.ap_"));
        testConfig();
        hostsAndCertificate();
    }

    /**
     * Each x.aar becomes directory to/x; an existing directory counts as already unpacked and is
     * left untouched, even if the archive changed.
     */
    static void unpackAars(String from, String to) throws IOException {
        for (Path aar : list(target.resolve(from))) {
            Path dir = target.resolve(to).resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (!Files.exists(dir)) unzip(aar, dir, false);
        }
    }

    /**
     * Batches every support-era archive whose output directory is missing, runs the jetifier once,
     * then lays each result out like an unpacked AAR. Example: support/foo.jar is rewritten to
     * jetified/foo.jar and copied to aar/foo-jetified/classes.jar, while support/bar.aar is
     * unzipped into aar/bar-jetified.
     */
    static void jetify() throws Exception {
        Path support = target.resolve("support");
        if (!Files.isDirectory(support)) return;
        Set<FileMapping> mappings = new HashSet<>();
        Map<Path, Path> outputs = new LinkedHashMap<>();
        try (Stream<Path> files = Files.list(support)) {
            for (Path in : files.collect(Collectors.toList())) {
                String name = in.getFileName().toString();
                Path out = target.resolve("jetified").resolve(name);
                Path dir = target.resolve("aar").resolve(name.replaceAll("\\.(aar|jar)$", "") + "-jetified");
                // The skip test uses the final directory, not the jetified file, so a run that
                // stopped after the transform but before unpacking transforms again.
                if (Files.exists(dir)) continue;
                Files.createDirectories(out.getParent());
                mappings.add(new FileMapping(in.toFile(), out.toFile()));
                outputs.put(out, dir);
            }
        }
        // Avoids building a processor when every archive is already done.
        if (mappings.isEmpty()) return;
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(mappings, true, false);
        for (Map.Entry<Path, Path> e : outputs.entrySet()) {
            Files.createDirectories(e.getValue());
            // A rewritten jar becomes the classes.jar of a synthetic AAR directory so jars() finds
            // it as it finds a real AAR's classes; anything else is unzipped whole, keeping res
            // and the manifest that aapt reads.
            if (e.getKey().toString().endsWith(".jar")) {
                Files.copy(e.getKey(), e.getValue().resolve("classes.jar"), StandardCopyOption.REPLACE_EXISTING);
            } else {
                unzip(e.getKey(), e.getValue(), false);
            }
        }
    }

    /**
     * Main-library classes are extracted and patched once, guarded by the stamp, because the patch
     * rewrites them in place. Test-only AARs are extracted on every run.
     */
    static void unpackClasses() throws Exception {
        Path stamp = target.resolve("libclasses/.done");
        Path aar = target.resolve("aar");
        List<Path> dirs = list(aar);
        if (!Files.exists(stamp)) {
            for (Path dir : dirs) {
                // Classes-only extraction into one shared tree: a class present in several jars
                // ends as the copy from the jar extracted last in sorted order, since later writes
                // replace earlier ones.
                for (Path jar : jars(dir)) unzip(jar, target.resolve("libclasses"), true);
            }
            // the Baidu and Umeng SDKs' classes say Java 7 but carry no stack maps: as Java 6 classes the JVM verifies them
            try (Stream<Path> s = Stream.of("com/baidu", "com/umeng", "org/repackage").flatMap(Build::walk)) {
                // If any of the three directories is missing, walk throws UncheckedIOException and
                // the build stops.
                for (Path c : s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
                    byte[] b = Files.readAllBytes(c);
                    // Byte 7 is the low byte of the class-file major version, which follows the
                    // four-byte magic number and the two-byte minor version.
                    b[7] = 50;
                    Files.write(c, b);
                }
            }
            // Created only after extraction and patching both finish, so an interrupted run redoes
            // both.
            Files.createFile(stamp);
        }
        // Files already in target/classes are kept, so they win over a library class at the same
        // path.
        copyTree(target.resolve("libclasses"), target.resolve("classes"));
        // Matched by directory name: aar-test/foo is skipped when aar/foo exists, because its
        // classes already went to target/classes.
        Set<String> main = dirs.stream().map(d -> d.getFileName().toString()).collect(Collectors.toSet());
        for (Path dir : list(target.resolve("aar-test"))) {
            if (main.contains(dir.getFileName().toString())) continue;
            for (Path jar : jars(dir)) unzip(jar, target.resolve("test-classes"), true);
        }
    }

    /**
     * Wraps Files.walk for Stream.flatMap, which cannot throw checked exceptions; flatMap closes
     * each walk stream once its contents are consumed.
     */
    static Stream<Path> walk(String dir) {
        try {
            return Files.walk(target.resolve("libclasses").resolve(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * classes.jar comes first, then every entry of libs in sorted order. A missing libs directory
     * yields just classes.jar, and a directory with neither yields an empty list.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        jars.addAll(list(dir.resolve("libs")));
        return jars;
    }

    /** aapt over the app's res and assets and every library's res; R for the app and each library package. */
    static void aapt(Path gen, Path apk) throws Exception {
        // -m with -J writes R.java into package directories under gen. --auto-add-overlay lets
        // library -S directories add resources the app's res does not declare. -f overwrites an
        // existing package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        // A list with a contains check keeps first-seen order without duplicates; because list()
        // sorts, the joined value is the same between runs.
        List<String> packages = new ArrayList<>();
        for (Path dir : list(target.resolve("aar"))) {
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package="..." attribute in the raw manifest text; a manifest
                // without one adds nothing.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        cmd.add("--extra-packages");
        // Colon-joined, e.g. packages a and b give "a:b"; aapt writes an R class for each with the
        // app's ids.
        cmd.add(String.join(":", packages));
        if (apk != null) {
            cmd.add("-F");
            cmd.add(apk.toString());
        }
        Files.createDirectories(gen);
        run(cmd);
    }

    /**
     * Rewritten on every run. The paths are absolute because base and target are.
     */
    static void testConfig() throws IOException {
        Path file = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("app.ap_") + "\n"
                + "android_custom_package=com.melnoza.bj114\n");
    }

    /** Every host named in the app's URL literals goes to this machine, with a certificate that names them all. */
    static void hostsAndCertificate() throws Exception {
        // TreeSet sorts and removes duplicate hosts, so the hosts text is byte-identical between
        // runs while the sources name the same hosts; the early return below depends on that.
        Set<String> hosts = new TreeSet<>();
        Pattern url = Pattern.compile("\"https?://([A-Za-z0-9.-]+)");
        try (Stream<Path> files = Files.walk(base.resolve("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher m = url.matcher(Files.readString(f));
                while (m.find()) hosts.add(m.group(1).toLowerCase());
            }
        }
        StringBuilder text = new StringBuilder();
        for (String h : hosts) text.append(address).append(' ').append(h).append('\n');
        Path file = target.resolve("hosts");
        // Regenerates only when the host set changed or the trust store is missing; a new host set
        // gets a new certificate that names every host.
        if (Files.exists(file) && Files.readString(file).equals(text.toString()) && Files.exists(target.resolve("trust.jks"))) return;
        Files.writeString(file, text.toString());
        Path keystore = target.resolve("server.jks"), trust = target.resolve("trust.jks"), cert = target.resolve("server.crt");
        // Cleared first because keytool refuses to generate or import under an alias that already
        // exists in the store.
        for (Path p : List.of(keystore, trust, cert)) Files.deleteIfExists(p);
        // E.g. hosts a.x and b.x give "dns:a.x,dns:b.x,ip:" followed by the address.
        String san = hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")) + ",ip:" + address;
        // Generates the key pair and self-signed certificate, then exports it, then imports it
        // into a separate trust store; each call reads the previous one's output, so the order is
        // fixed.
        run(List.of("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend replacement", "-ext", "SAN=" + san, "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", "changeit", "-keypass", "changeit"));
        run(List.of("keytool", "-exportcert", "-alias", "server", "-keystore", keystore.toString(), "-storepass", "changeit",
                "-file", cert.toString()));
        run(List.of("keytool", "-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(), "-storetype", "PKCS12",
                "-keystore", trust.toString(), "-storepass", "changeit"));
    }

    /**
     * A missing path or a plain file yields an empty mutable list instead of an exception; entries
     * are sorted so every loop over them runs in a stable order.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path dest, boolean classesOnly) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directory entries are always skipped; with classesOnly, META-INF entries and any
                // module-info.class are skipped too.
                if (e.isDirectory() || (classesOnly && (n.startsWith("META-INF/") || n.endsWith("module-info.class")))) continue;
                Path out = dest.resolve(n).normalize();
                // Parents are created for each entry because a zip need not contain directory
                // entries.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies only files missing from the destination. The stamp is left out because Path.endsWith
     * matches the last name element .done.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else if (!Files.exists(out) && !p.endsWith(".done")) Files.copy(p, out);
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Child output goes to this console; the message names only the first two words, e.g.
        // "failed: keytool -genkeypair".
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }
}
