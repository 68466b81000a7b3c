#!/bin/sh
# The project's test host: a real OpenSSH server (Debian's openssh-server) on 127.0.0.1 port 22, not a stub.
# Run as root; it may be run again: it starts sshd only when this server is not running yet.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/pelnevik-sshd

if [ ! -x /usr/sbin/sshd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server >/dev/null
fi

# the test user, with the public halves of the test keys
id pelnevik >/dev/null 2>&1 || useradd -m -s /bin/sh pelnevik
echo 'pelnevik:pelnevik-test' | chpasswd
mkdir -p /home/pelnevik/.ssh
cat "$here"/../resources/*.pub > /home/pelnevik/.ssh/authorized_keys
chown -R pelnevik: /home/pelnevik/.ssh
chmod 700 /home/pelnevik/.ssh
chmod 600 /home/pelnevik/.ssh/authorized_keys

# a host key and a configuration of its own, accepting what this client speaks
mkdir -p "$run" /run/sshd
[ -f "$run/host_rsa" ] || ssh-keygen -q -t rsa -N '' -f "$run/host_rsa"
cat > "$run/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port 22
HostKey $run/host_rsa
PidFile $run/sshd.pid
KexAlgorithms +diffie-hellman-group14-sha1
HostKeyAlgorithms +ssh-rsa
PubkeyAcceptedAlgorithms +ssh-rsa,ssh-dss
PasswordAuthentication yes
UsePAM no
Subsystem sftp internal-sftp
CONF

if [ -f "$run/sshd.pid" ] && kill -0 "$(cat "$run/sshd.pid")" 2>/dev/null; then
	echo "sshd already runs"
else
	/usr/sbin/sshd -f "$run/sshd_config"
fi

# wait until port 22 answers
i=0
until bash -c 'exec 3<>/dev/tcp/127.0.0.1/22' 2>/dev/null; do
	i=$((i + 1))
	[ $i -lt 50 ] || { echo "sshd does not answer on 127.0.0.1 port 22" >&2; exit 1; }
	sleep 0.2
done
echo "sshd answers on 127.0.0.1 port 22"
