#!/usr/bin/env bash
# Runs a command inside a phone network namespace that is joined by a veth pair to a PC namespace,
# where the PC stand-in (stubs/pcstandin) runs on 10.77.0.2; the command gets that address as
# PC_ADDRESS. Both namespaces are removed at the end, also on failure. Needs root and a build.
# Usage: ./netns.sh COMMAND [ARGS...]
set -u
cd "$(dirname "$0")"
id=$$ phone=dfphone$$ pc=dfpc$$
cleanup() {
    [ -z "${pcpid:-}" ] || kill "$pcpid" 2>/dev/null
    ip netns del "$phone" 2>/dev/null
    ip netns del "$pc" 2>/dev/null
}
trap cleanup EXIT
trap "exit 130" INT TERM
ip netns add "$phone" && ip netns add "$pc" || exit 1
ip link add "vp$id" type veth peer name "vc$id" || exit 1
ip link set "vp$id" netns "$phone" && ip link set "vc$id" netns "$pc" || exit 1
ip -n "$phone" addr add 10.77.0.1/24 broadcast + dev "vp$id" && ip -n "$pc" addr add 10.77.0.2/24 broadcast + dev "vc$id" || exit 1
for ns in "$phone" "$pc"; do ip -n "$ns" link set lo up; done
ip -n "$phone" link set "vp$id" up && ip -n "$pc" link set "vc$id" up || exit 1
mkdir -p target
ip netns exec "$pc" java -cp target/classes pcstandin.PcStandIn stubs/pcstandin/functions.txt > target/pc.log 2>&1 &
pcpid=$!
for _ in $(seq 50); do grep -q listening target/pc.log && break; sleep 0.2; done
grep -q listening target/pc.log || { cat target/pc.log; exit 1; }
PC_ADDRESS=10.77.0.2 ip netns exec "$phone" "$@"
