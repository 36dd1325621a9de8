#!/bin/sh
# Starts or stops a throwaway MyProxy test server (Debian's myproxy-server) on 127.0.0.1:7512.
#   scripts/myproxy-server.sh start DIR   makes a test CA, host and user certs in DIR and (re)starts it
#   scripts/myproxy-server.sh stop DIR    ends the server started in DIR
set -e
[ $# -eq 2 ] || { echo "usage: $0 start|stop DIR" >&2; exit 2; }
mkdir -p "$2"; D=$(cd "$2" && pwd)
PORT=7512 PASS=testpass
if [ -f "$D/server.pid" ]; then # a server started here before: end it
  kill "$(cat "$D/server.pid")" 2>/dev/null || true; rm -f "$D/server.pid"
fi
[ "$1" = stop ] && exit 0
cd "$D"
if [ ! -f ca.pem ]; then
  openssl req -x509 -newkey rsa:2048 -sha256 -days 30 -nodes -keyout cakey.pem -out ca.pem \
    -subj "/O=Grid/OU=Test/CN=Test CA" -addext basicConstraints=critical,CA:true 2>/dev/null
  sign() { # key subject extension out
    printf '%s\n' "$3" > ext.cnf
    openssl req -new -key "$1" -subj "$2" | openssl x509 -req -sha256 -days 30 -CA ca.pem \
      -CAkey cakey.pem -CAcreateserial -extfile ext.cnf -out "$4" 2>/dev/null
  }
  openssl genrsa -traditional -out hostkey.pem 2048 2>/dev/null
  openssl genrsa -traditional -out plain.pem 2048 2>/dev/null
  sign hostkey.pem "/O=Grid/OU=Test/CN=localhost" "subjectAltName=DNS:localhost,IP:127.0.0.1" host.pem
  sign plain.pem "/O=Grid/OU=Test/CN=Test User" "basicConstraints=CA:false" user.pem
  openssl rsa -traditional -des3 -passout pass:$PASS -in plain.pem -out userkey.pem 2>/dev/null
  chmod 600 hostkey.pem userkey.pem; rm -f plain.pem ext.cnf ca.srl
  H=$(openssl x509 -hash -noout -in ca.pem)
  mkdir -p trusted store; chmod 700 store
  cp ca.pem "trusted/$H.0"
  printf '%s\n' "access_id_CA X509 '/O=Grid/OU=Test/CN=Test CA'" "pos_rights globus CA:sign" \
    "cond_subjects globus '\"/O=Grid/OU=Test/*\"'" > "trusted/$H.signing_policy"
  printf '%s\n' 'accepted_credentials "*"' 'authorized_retrievers "*"' 'default_retrievers "*"' > server.config
fi
X509_USER_CERT="$D/host.pem" X509_USER_KEY="$D/hostkey.pem" X509_CERT_DIR="$D/trusted" \
  myproxy-server -c "$D/server.config" -s "$D/store" -l 127.0.0.1 -p $PORT -P "$D/server.pid"
i=0; while [ ! -s "$D/server.pid" ] && [ $i -lt 50 ]; do sleep 0.1; i=$((i+1)); done
echo "MyProxy server: localhost port $PORT"
echo "usercert: $D/user.pem"
echo "userkey: $D/userkey.pem"
echo "pass phrase: $PASS"
echo "CA certificates: $D/trusted"
