#!/bin/sh
# Starts the XMPP server of the stub backend: Debian's prosody (apt-get install prosody) on 127.0.0.1:5222
# with stubs/server/prosody.cfg.lua, its data under $XMPP_DIR (default /tmp/hmsh-xmpp). Runs in the
# foreground; as root it drops to the prosody user.
set -e
CFG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
DIR="${XMPP_DIR:-/tmp/hmsh-xmpp}"
mkdir -p "$DIR/data"
cd "$DIR"
if [ "$(id -u)" = 0 ]; then
  chown -R prosody:prosody "$DIR"
  exec setpriv --reuid=prosody --regid=prosody --init-groups prosody --config "$CFG"
fi
exec prosody --config "$CFG"
