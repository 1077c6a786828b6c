// How to start and stop the Tomcat installed in TOMCATHOME, for GenericTomcatRuntimeConfigurationProvider.
// Given: TOMCATHOME, TOMCATSRC (Tomcat's source folder, may be null or empty) and VMInstall (the JVM
// that runs Tomcat). Sets every variable the provider reads. Library entries are maps of "classes"
// (the jar) and "src" (its source attachment); VM arguments are maps of "key", "value" and "type"
// (a VMArgumentType spec). The layout is that of Tomcat 6 and later (bin, lib); the server/lib,
// shared/lib and endorsed folders of older layouts are listed too when they exist.
import org.eclipse.jdt.launching.JavaRuntime

def home = new File(TOMCATHOME)
def src = TOMCATSRC ? TOMCATSRC : null

// The jars of one folder of the installation, sorted by name; none when the folder is missing.
def jars = { String folder ->
    def dir = new File(home, folder)
    def files = dir.isDirectory() ? dir.listFiles().findAll { it.name.endsWith(".jar") }.sort { it.name } : []
    files.collect { [classes: it.absolutePath, src: src] }
}

mainTypeName = "org.apache.catalina.startup.Bootstrap"
startupArguments = ["start"]
shutdownArguments = ["stop"]
suggestedWorkingDirectory = home.absolutePath

binLibraries = jars("bin")
serverLibraries = jars("server/lib")
commonLibraries = jars("lib")
sharedLibraries = jars("shared/lib")
serverWebappsLibraries = jars("webapps/manager/WEB-INF/lib") + jars("webapps/host-manager/WEB-INF/lib")
defaultWebappsLibraries = jars("webapps/ROOT/WEB-INF/lib")
endorsedLibraries = jars("endorsed")

// Bootstrap builds Tomcat's own class loaders from conf/catalina.properties: the class path only
// needs it and the logging jar, plus tools.jar on a JDK that has one (older Tomcats compile JSPs
// with it).
classpathLibraries = binLibraries.findAll { it.classes.endsWith("bootstrap.jar") || it.classes.endsWith("tomcat-juli.jar") }
def tools = new File(VMInstall.installLocation, "lib/tools.jar")
if (tools.exists())
    classpathLibraries << [classes: tools.absolutePath]

def path = "C=SINGLE,P=PATH,S=ASSIGN"
VMArguments = [
    [key: "-Dcatalina.home", value: home.absolutePath, type: path],
    [key: "-Dcatalina.base", value: home.absolutePath, type: path],
    [key: "-Djava.io.tmpdir", value: new File(home, "temp").absolutePath, type: path],
    [key: "-Djava.util.logging.config.file", value: new File(home, "conf/logging.properties").absolutePath, type: path],
    [key: "-Djava.util.logging.manager", value: "org.apache.juli.ClassLoaderLogManager", type: "C=SINGLE,S=ASSIGN"]
]
// On Java 9 and later, the module openings that Tomcat's catalina.sh passes too.
if (JavaRuntime.isModularJava(VMInstall)) {
    ["java.base/java.lang", "java.base/java.io", "java.base/java.util", "java.base/java.util.concurrent",
     "java.rmi/sun.rmi.transport"].each { VMArguments << [key: "--add-opens=" + it + "=ALL-UNNAMED", type: "C=0"] }
}
