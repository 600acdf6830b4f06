#!/usr/bin/env bash
# End-to-end run of two services against the web-service stand-in (stubs/webservice): sign in
# (a wrong password first), publish a network, list it, connect a bridge, see it up on both sides,
# disconnect, sign out. Each step prints its result; the run stops at the first failed step.
#
# Run as root from the project root after `mvn -B package`:   scripts/e2e.sh
# Network: three namespaces made here, wce2e-hub (the stand-in and its relay, 10.231.1.1 and
# 10.231.2.1), wce2e-a and wce2e-b (one service each, 10.231.1.2 and 10.231.2.2, the hub as gateway),
# joined by veth pairs. Nothing is sent on this machine's own adapters. Everything made here
# (processes, namespaces, the working directories under WORK) is removed at the end, even on failure.
# env: WORK (default: a new temp dir), KEEP=1 keeps WORK with the logs.
set -u
cd "$(dirname "$0")/.."
ROOT=$(pwd)
CP="$ROOT/target/classes:$ROOT/target/lib/*"
HUB=wce2e-hub
HUB_A=10.231.1.1
HUB_B=10.231.2.1
PIDS=()

[ "$(id -u)" -eq 0 ] || { echo "e2e.sh must run as root (network namespaces)"; exit 2; }
[ -d target/lib ] || { echo "build first: mvn -B package"; exit 2; }
WORK=${WORK:-$(mktemp -d /tmp/wce2e.XXXXXX)}

cleanup()
{
	for pid in "${PIDS[@]}"; do kill "$pid" 2>/dev/null; done
	sleep 1
	for pid in "${PIDS[@]}"; do kill -9 "$pid" 2>/dev/null; done
	for ns in $HUB wce2e-a wce2e-b; do ip netns del $ns 2>/dev/null; done
	[ "${KEEP:-0}" = 1 ] && echo "logs kept in $WORK" || rm -rf "$WORK"
}
trap cleanup EXIT
trap "exit 1" INT TERM

n=0
step()
{
	n=$((n + 1))
	echo "[$n] $1"
	shift
	"$@" || { echo "[$n] FAILED (logs: $WORK/*.log)"; KEEP=1; exit 1; }
}

# the namespace of a service: NAME ADDRESS HUB_ADDRESS
make_ns()
{
	ip netns add "wce2e-$1" &&
	ip -n $HUB link add "wce2e-$1" type veth peer name wc0 netns "wce2e-$1" &&
	ip -n $HUB addr add "$3/24" dev "wce2e-$1" && ip -n $HUB link set "wce2e-$1" up &&
	ip -n "wce2e-$1" addr add "$2/24" dev wc0 && ip -n "wce2e-$1" link set wc0 up &&
	ip -n "wce2e-$1" link set lo up && ip -n "wce2e-$1" route add default via "$3"
}

network()
{
	for ns in $HUB wce2e-a wce2e-b; do ip netns del $ns 2>/dev/null; done
	ip netns add $HUB && ip -n $HUB link set lo up &&
	make_ns a 10.231.1.2 $HUB_A && make_ns b 10.231.2.2 $HUB_B
}

# the working directory of a service: its settings point at the stand-in
settings()
{
	mkdir -p "$WORK/$1/settings" &&
	cat > "$WORK/$1/settings/wallcooler.xml" <<EOF
<WallCooler><Protocol Id="0" OnlineHost="$HUB_A" OnlinePort="8443" UseProxy="false" UseAuth="false"><SSLManager><TrustedPublisher DNSSuffix="wallcooler.test"/></SSLManager></Protocol></WallCooler>
EOF
}

keys()
{
	settings a && settings b &&
	stubs/webservice/make-keys.sh "$WORK/a/settings" "$WORK/b/settings" > "$WORK/keys.log" 2>&1 &&
	sed -n 's/^\(CA imported\|Server keystore\)/  &/p' "$WORK/keys.log"
}

# waits for a line in a log: FILE PATTERN SECONDS
wait_for()
{
	for _ in $(seq $(($3 * 2))); do grep -q "$2" "$1" 2>/dev/null && return 0; sleep 0.5; done
	echo "  not seen in $1: $2"; return 1
}

stand_in()
{
	ip netns exec $HUB java -cp "$CP" com.ixroren.stub.webservice.WebServiceStub address=$HUB_A port=8443 \
		relayAddress=$HUB_A relayPort=8444 keystore="$ROOT/stubs/webservice/keys/server.p12" \
		data="$ROOT/stubs/webservice/data/accounts.xml" > "$WORK/stand-in.log" 2>&1 &
	PIDS+=($!)
	wait_for "$WORK/stand-in.log" "Web service stand-in on" 30 && sed 's/^/  /' "$WORK/stand-in.log"
}

service()
{
	(cd "$WORK/$1" && exec ip netns exec "wce2e-$1" java -Djava.library.path="$ROOT/target/native" \
		-cp "$CP" com.ixroren.wallcooler.WallCoolerService > "$WORK/$1.log" 2>&1) &
	PIDS+=($!)
	wait_for "$WORK/$1/service.status" "STATUS=OK" 60 &&
		echo "  service $1: JMX $(grep PORT "$WORK/$1/service.status")"
}

# UDP datagrams from the hub to both services, twice a second: traffic that the bridge carries
traffic()
{
	ip netns exec $HUB bash -c 'while :; do for ip in 10.231.1.2 10.231.2.2; do
		echo e2e > /dev/udp/$ip/9999; done; sleep 0.5; done' 2>/dev/null &
	PIDS+=($!)
}

# a step of the JMX driver against a service: NAME STEP ARGS...
drive()
{
	local who=$1
	shift
	(cd "$WORK/$who" && ip netns exec "wce2e-$who" java -cp "$CP" "$ROOT/scripts/E2e.java" "$@") |
		grep -v "JMXIxrorenAgent: " | tee "$WORK/out"
	[ "${PIPESTATUS[0]}" -eq 0 ]
}

step "network namespaces $HUB, wce2e-a, wce2e-b" network
step "keys of the stand-in, CA in the settings of A and B" keys
step "stand-in on $HUB_A:8443, relay $HUB_A:8444" stand_in
step "service A" service a
step "service B" service b
step "A signs in as alice with a wrong password" drive a signin alice wrong-password fail
step "A signs in as alice" drive a signin alice alice-secret
step "B signs in as bob" drive b signin bob bob-secret
step "A online" drive a online 90
step "B online" drive b online 90
step "A publishes its network for alice and bob" drive a publish office office-pass alice bob
step "B lists networks and sees A's" drive b vpnlist office 60
CUID=$(sed -n 's/^CUID=//p' "$WORK/out")
step "B connects to A's network with its password" drive b connect "$CUID" office-pass
step "traffic: the hub sends UDP to A and B" traffic
step "bridge up on B" drive b bridge 60
step "bridge up on A" drive a bridge 60
step "B disconnects" drive b disconnect 30
step "bridge gone on A" drive a closed 60
step "A signs out" drive a signout
step "B signs out" drive b signout
echo "e2e: all $n steps passed"
