#!/bin/bash
# Starts Samba's smbd on 127.0.0.1:445 with samba/smb.conf: user scanuser (password scanpass),
# disk share \\127.0.0.1\scans (/tmp/samba/scans), printer share \\127.0.0.1\printer whose jobs are
# kept as files in /tmp/samba/printed. Needs root and the Debian package samba.
set -e
conf=$(cd "$(dirname "$0")" && pwd)/smb.conf
mkdir -p /tmp/samba/{private,lock,state,cache,run,scans,spool,printed}
chmod 1777 /tmp/samba/scans /tmp/samba/spool /tmp/samba/printed
echo "printer" > /tmp/samba/printcap
id scanuser >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin scanuser
printf 'scanpass\nscanpass\n' | smbpasswd -c "$conf" -s -a scanuser >/dev/null
smbd -D -s "$conf"
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0; sleep 0.2; done
echo "smbd did not start; see /tmp/samba/log.*" >&2; exit 1
