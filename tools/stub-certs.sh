#!/usr/bin/env bash
# Build-time files for the backend stand-in (a stand-in for the app's own server, not served here):
# a self-signed key pair for every host the app dials, a truststore holding its certificate, a hosts
# file mapping those hosts to 127.0.0.1 and a java.security override that keeps the JDK's own TLS
# working after Robolectric installs Conscrypt first.
#
# Usage: tools/stub-certs.sh <outdir> [ip]    (keeps an existing key pair and truststore; ip: the loopback address
# the hosts map to, default 127.0.0.1 — another one lets two test runs on one machine each have their own server)
# Writes: <outdir>/server.p12, server.crt, truststore.p12, hosts, java.security (password: changeit)
set -euo pipefail

out="${1:?usage: stub-certs.sh <outdir> [ip]}"
ip="${2:-127.0.0.1}"
pass="changeit"
hosts=(app-api.example app-api.demoapp.example partner.example oss-cn-shenzhen.aliyuncs.com
       app-bucket.oss-cn-shenzhen.aliyuncs.com app-bucket.oss.example)
mkdir -p "$out"

if [ ! -f "$out/server.p12" ]; then
  san=""
  for h in "${hosts[@]}"; do san="${san:+$san,}dns:$h"; done
  san="$san,dns:*.oss-cn-shenzhen.aliyuncs.com,ip:127.0.0.1"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=app-api.example" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass" -noprompt
  rm -f "$out/server.crt" "$out/truststore.p12"
fi

if [ ! -f "$out/server.crt" ]; then
  keytool -exportcert -rfc -alias server -keystore "$out/server.p12" -storetype PKCS12 \
    -storepass "$pass" -file "$out/server.crt"
fi

if [ ! -f "$out/truststore.p12" ]; then
  keytool -importcert -noprompt -alias backend-stand-in -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
fi

# hosts and java.security are plain text with fixed content: always (re)written
{
  echo "# backend stand-in: every host the app dials goes to this machine"
  echo "127.0.0.1 localhost"
  for h in "${hosts[@]}"; do echo "$ip $h"; done
} > "$out/hosts"

# EC parameters and the TLS key exchange (EC, X25519/XDH) from the JDK's own providers, so the
# stand-in's JDK TLS server works while Conscrypt is the first provider (seen failing without:
# ECFieldF2m in SignatureScheme.<clinit>, then "Could not generate XDH keypair").
echo "jdk.security.provider.preferred=AlgorithmParameters.EC:SunEC,KeyPairGenerator.EC:SunEC,KeyAgreement.ECDH:SunEC,KeyPairGenerator.XDH:SunEC,KeyAgreement.XDH:SunEC,KeyFactory.XDH:SunEC,Signature.RSASSA-PSS:SunRsaSign" > "$out/java.security"
