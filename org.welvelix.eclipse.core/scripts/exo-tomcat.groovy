// What an eXo Platform installation adds to the Tomcat in TOMCATHOME, for
// ExoTomcatRuntimeConfigurationProvider (which first runs tomcat.groovy for Tomcat itself).
// Given: TOMCATHOME, EXOSRC (eXo Platform's source folder, may be null or empty) and VMInstall.
// Sets every variable the provider reads, in the same entry format as tomcat.groovy: the eXo jars
// of common/lib, the jars of the portal webapp, and the heap eXo Platform asks for.
def home = new File(TOMCATHOME)
def src = EXOSRC ? EXOSRC : null

// The jars of one folder of the installation, sorted by name; none when the folder is missing.
def jars = { String folder ->
    def dir = new File(home, folder)
    def files = dir.isDirectory() ? dir.listFiles().findAll { it.name.endsWith(".jar") }.sort { it.name } : []
    files.collect { [classes: it.absolutePath, src: src] }
}

commonLibraries = jars("common/lib")
defaultWebappsLibraries = jars("webapps/portal/WEB-INF/lib")
VMArguments = [[key: "-Xmx", value: "512m", type: "C=SINGLE,S=NOSPACE"]]
