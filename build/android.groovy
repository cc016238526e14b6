// Android steps of the Maven build (initialize phase), since no Android build tool runs under Maven:
// 1. unpacks each AAR and puts its classes.jar on the class paths in its place;
// 2. makes R (app, AARs, extra packages) and the resource apk with Debian's aapt;
// 3. writes Robolectric's test config; 4. relocates the kotlin-android-extensions compiler plugin.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def out = new File(project.build.directory)
def aars = new File(out, 'aars')
def resDirs = []
def packages = [] as LinkedHashSet
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}_${a.artifactId}")
    if (!dir.exists()) {
        ant.unzip(src: a.file, dest: dir)
        def res = new File(dir, 'res')
        if (res.exists()) res.eachFileRecurse { f -> if (f.name.endsWith('.xml')) fixForAaptV1(f) }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) ant.jar(destfile: classes, whenmanifestonly: 'create') {}
    a.file = classes
    a.artifactHandler = jarHandler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

// aapt v1 rejects some aapt2-only forms that AARs carry
def fixForAaptV1(File f) {
    def t = f.getText('UTF-8')
    def n = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
             .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
             .replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
    if (f.parentFile.name.startsWith('layout')) n = n.replaceAll(/"@id\//, '"@+id/')
    if (n != t) f.setText(n, 'UTF-8')
}

packages.remove(project.properties['app.package'])
project.properties['extra.r.packages'].split(':').each { packages << it }
def rDir = new File(out, 'generated-sources/r')
rDir.mkdirs()
new File(out, 'aapt').mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-I', project.properties['framework.res'],
           '-J', rDir.path, '-F', "$out/aapt/resources.ap_", '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', "$base/src/main/assets"]
cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.waitForProcessOutput(System.out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n" + err)

def config = new File(out, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=$out/aapt/resources.ap_\n" +
        "android_custom_package=${project.properties['app.package']}\n"

// kotlin-maven-plugin runs the non-embeddable compiler; the synthetic-views plugin is built for the embeddable one
def plugin = new File(out, 'android-extensions.jar')
if (!plugin.exists()) {
    def kotlinVersion = project.properties['kotlin.version']
    def src = new File(session.localRepository.basedir,
            "org/jetbrains/kotlin/kotlin-android-extensions/$kotlinVersion/kotlin-android-extensions-${kotlinVersion}.jar")
    def shaded = 'org/jetbrains/kotlin/com/intellij/'
    def remapper = new Remapper() {
        String map(String name) { name.startsWith(shaded) ? 'com/intellij/' + name.substring(shaded.length()) : name }
    }
    new ZipOutputStream(new FileOutputStream(plugin)).withCloseable { zos ->
        new ZipFile(src).withCloseable { zip ->
            zip.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] bytes = zip.getInputStream(e).bytes
                def name = e.name
                if (name.endsWith('.class')) {
                    def w = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0)
                    bytes = w.toByteArray()
                    name = remapper.map(name.substring(0, name.length() - 6)) + '.class'
                }
                zos.putNextEntry(new ZipEntry(name))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
}
