#!/bin/sh
# gen-keys.sh: how the stand-in server's certificates were made (run once; the results are committed).
# Two self-signed root CAs of this project (copied to src/main/assets as seldezo-root-ca.crt and
# zes-root-ca.crt, which SeldezoTrustManager pins), and one server certificate with CN=localhost
# signed by the zes CA (the app checks CN against the host it dialled, and every non-fixed host uses
# the zes CA); its alternative names add the fixed hosts a run reaches here through a proxy setting
# (news.example: the news bot). server.p12 is the same key and chain for Java's TLS server socket (password "stubserver").
# The server key also signs the stand-in's packets ("sign" header) and its public key is what
# get_public_key returns for the server.
set -e
cd "$(dirname "$0")"
days=7300
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days $days -subj "/CN=Local Seldezo Root CA/O=stand-in" \
  -keyout seldezo-root-ca.key -out seldezo-root-ca.crt
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days $days -subj "/CN=Local ZES Root CA/O=stand-in" \
  -keyout zes-root-ca.key -out zes-root-ca.crt
openssl req -newkey rsa:2048 -nodes -sha256 -subj "/CN=localhost/O=stand-in" -keyout server.key -out server.csr
printf 'basicConstraints=CA:FALSE\nsubjectAltName=DNS:localhost,DNS:news.example\nextendedKeyUsage=serverAuth\n' > server.ext
openssl x509 -req -in server.csr -CA zes-root-ca.crt -CAkey zes-root-ca.key -CAcreateserial -days $days -sha256 \
  -extfile server.ext -out server.crt
openssl pkcs8 -topk8 -nocrypt -in server.key -out server.pk8.pem
openssl pkcs12 -export -inkey server.key -in server.crt -certfile zes-root-ca.crt -name server \
  -passout pass:stubserver -out server.p12
# expired.p12: the same server key with a certificate from the zes CA that expired on 1 January 2025, and
# zes-root-ca.p12: a trust store with only the zes CA (both password "stubserver"; for the expired-certificate case).
printf '[ca]\ndefault_ca=zes\n[zes]\ndatabase=index.txt\nnew_certs_dir=.\nserial=serial\ndefault_md=sha256\npolicy=any\n[any]\ncommonName=supplied\norganizationName=optional\n' > ca.cnf
touch index.txt; echo 01 > serial
openssl ca -batch -config ca.cnf -extfile server.ext -notext -startdate 20240101000000Z -enddate 20250101000000Z \
  -cert zes-root-ca.crt -keyfile zes-root-ca.key -in server.csr -out expired.crt
openssl pkcs12 -export -inkey server.key -in expired.crt -certfile zes-root-ca.crt -name server \
  -passout pass:stubserver -out expired.p12
keytool -importcert -noprompt -alias ca -file zes-root-ca.crt -keystore zes-root-ca.p12 -storetype PKCS12 -storepass stubserver
rm -f ca.cnf index.txt* serial* 01.pem expired.crt
rm -f server.csr server.ext zes-root-ca.srl
cp seldezo-root-ca.crt zes-root-ca.crt ../../../src/main/assets/
