#!/bin/sh
# Keys of the web-service stand-in (stubs/src/main/java/com/ixroren/stub/webservice), which stands in
# for the online web service and its relay. Made with keytool:
#  1. a CA (KEYS_DIR/ca.p12, KEYS_DIR/ca.pem), imported into each SETTINGS_DIR/keystore as ONLINE_ca
#     (JKS, storepass defaultkeystorepassword), the keystore that the service checks the server chain against;
#  2. a leaf CN=stub.wallcooler.test signed by the CA;
#  3. the server keystore KEYS_DIR/server.p12 (storepass STOREPASS) with the chain [leaf, CA].
# The CA and the server keystore are made once; later runs only import the CA into the settings dirs.
#
# usage: make-keys.sh [SETTINGS_DIR ...]      (default ./settings)
# env:   KEYS_DIR (default: keys beside this script), STOREPASS (default stubpassword)
set -e

KEYS_DIR=${KEYS_DIR:-$(cd "$(dirname "$0")" && pwd)/keys}
STOREPASS=${STOREPASS:-stubpassword}
SETTINGS_PASS=defaultkeystorepassword
[ $# -eq 0 ] && set -- ./settings

mkdir -p "$KEYS_DIR"
cd "$KEYS_DIR"

if [ ! -f ca.p12 ]; then
	keytool -genkeypair -storetype PKCS12 -keystore ca.p12 -storepass "$STOREPASS" -alias ca \
		-keyalg RSA -keysize 2048 -validity 3650 -dname "CN=WallCooler Stub CA, O=Stand-in" \
		-ext bc:c
	keytool -exportcert -rfc -keystore ca.p12 -storepass "$STOREPASS" -alias ca -file ca.pem
	rm -f server.p12
fi

if [ ! -f server.p12 ]; then
	keytool -genkeypair -storetype PKCS12 -keystore server.p12 -storepass "$STOREPASS" -alias server \
		-keyalg RSA -keysize 2048 -validity 825 -dname "CN=stub.wallcooler.test, O=Stand-in"
	keytool -certreq -keystore server.p12 -storepass "$STOREPASS" -alias server -file server.csr
	keytool -gencert -keystore ca.p12 -storepass "$STOREPASS" -alias ca -rfc -validity 825 \
		-infile server.csr -outfile server.pem \
		-ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth
	# with the CA in the keystore, the signed reply is stored as the chain [leaf, CA]
	keytool -importcert -noprompt -keystore server.p12 -storepass "$STOREPASS" -alias ca -file ca.pem
	keytool -importcert -noprompt -keystore server.p12 -storepass "$STOREPASS" -alias server -file server.pem
	rm -f server.csr
fi

cd - >/dev/null
for dir in "$@"; do
	mkdir -p "$dir"
	keytool -delete -storetype JKS -keystore "$dir/keystore" -storepass "$SETTINGS_PASS" -alias ONLINE_ca \
		>/dev/null 2>&1 || true
	keytool -importcert -noprompt -storetype JKS -keystore "$dir/keystore" -storepass "$SETTINGS_PASS" \
		-alias ONLINE_ca -file "$KEYS_DIR/ca.pem"
	echo "CA imported into $dir/keystore as ONLINE_ca"
done
echo "Server keystore: $KEYS_DIR/server.p12"
