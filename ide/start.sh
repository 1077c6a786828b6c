#!/usr/bin/env bash
# Builds the plug-ins and starts a real Eclipse 4.30 IDE with them installed.
#   ide/start.sh [workspace]   (default: a fresh workspace under ide/target/workspaces)
# Without a display it starts Xvfb on :99 (screenshots: DISPLAY=:99 import -window root shot.png).
# IDE_SKIP_BUILD=1 starts the IDE that was built last.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
[ -n "${IDE_SKIP_BUILD:-}" ] || mvn -B package -DskipTests

ide=ide/target/eclipse
for module in stubs org.welvelix.eclipse.core org.welvelix.eclipse.ui org.welvelix.eclipse.webunit; do
	cp "$module"/target/*-SNAPSHOT.jar "$ide/plugins/"
done

rm -rf "$ide/configuration"
mkdir -p "$ide/configuration"
framework=$(cd "$ide/plugins" && ls org.eclipse.osgi-*.jar)
bundles=$(cd "$ide/plugins" && ls *.jar | grep -v -e '^org.eclipse.osgi-' -e '^org.eclipse.equinox.launcher-' \
	-e '^org.apache.felix.scr-' -e '^org.eclipse.equinox.common-' -e '^org.eclipse.equinox.event-' -e '^org.eclipse.core.runtime-' \
	| sed -e 's/^/reference:file:/' -e '/equinox.console-\|felix.gogo/s/$/@start/' | paste -sd, -)
scr=$(cd "$ide/plugins" && ls org.apache.felix.scr-*.jar)
common=$(cd "$ide/plugins" && ls org.eclipse.equinox.common-*.jar)
event=$(cd "$ide/plugins" && ls org.eclipse.equinox.event-*.jar)
runtime=$(cd "$ide/plugins" && ls org.eclipse.core.runtime-*.jar)
cat > "$ide/configuration/config.ini" <<EOF
osgi.framework=file:plugins/$framework
osgi.bundles=reference:file:$scr@2:start,reference:file:$common@2:start,reference:file:$event@2:start,reference:file:$runtime@start,$bundles
osgi.bundles.defaultStartLevel=4
osgi.compatibility.bootdelegation=true
eclipse.application=org.eclipse.ui.ide.workbench
EOF

workspace=${1:-$root/ide/target/workspaces/$(date +%Y%m%d-%H%M%S)}
mkdir -p "$workspace"
if [ -z "${DISPLAY:-}" ]; then
	Xvfb :99 -screen 0 1600x1000x24 >/dev/null 2>&1 &
	export DISPLAY=:99
	sleep 1
fi
echo "Workspace: $workspace  Display: $DISPLAY"
exec java -jar "$ide"/plugins/org.eclipse.equinox.launcher-*.jar -install "$ide" -configuration "$ide/configuration" \
	-data "$workspace" -consoleLog "${@:2}"
