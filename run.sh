#!/usr/bin/env bash
# Builds everything, assembles the Equinox runtime (runtime/target/runtime) and launches it.
#   ./run.sh start   the stand-in host client with the plug-in in it
#   ./run.sh test    the same workbench running the test bundle's tests (exit code 0 when all pass)
# Where there is no display, put `xvfb-run -a` in front. TESTS=ClockWizardTest,... runs some tests only.
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-start}
case "$mode" in
  start) app=host.stub.application ;;
  test) app=com.obmenix.isxc.device.settings.tests.application ;;
  *) echo "usage: $0 start|test" >&2; exit 2 ;;
esac
[ "${SKIP_BUILD:-}" = 1 ] || mvn -B -q package
rt=$PWD/runtime/target/runtime
rm -rf "$rt/configuration" "$rt/workspace"
mkdir -p "$rt/configuration"
bundles=""
for jar in "$rt"/plugins/*.jar; do
  name=$(basename "$jar")
  case "$name" in
    org.eclipse.osgi_*) continue ;;
    org.apache.felix.scr-*) start="@2:start" ;;
    org.eclipse.equinox.common-*) start="@2:start" ;;
    org.eclipse.equinox.event-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$rt/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.startLevel=6
osgi.ws=gtk
osgi.os=linux
osgi.noShutdown=false
eclipse.ignoreApp=false
osgi.configuration.cascaded=false
osgi.checkConfiguration=true
INI
exec java -jar "$rt/launcher.jar" -install "$rt" -configuration "$rt/configuration" -data "$rt/workspace" \
  -nosplash -clearPersistedState -consoleLog -application "$app"
