#!/usr/bin/env bash
# Makes the key of the server stand-in (stubs/server) once: a self-signed certificate for the
# app's hosts, which the test run and the start command trust through javax.net.ssl.trustStore.
set -eu
[[ -f $1 ]] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storepass changeit -keypass changeit -alias stubs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=consult.example \
  -ext SAN=dns:consult.example,dns:service.example,dns:www.service.example,dns:consult.service.example,dns:gamehub.example
