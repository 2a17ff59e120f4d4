#!/usr/bin/env bash
# Stand-in for the IMU board, a device these machines lack: a virtual serial port made with socat
# (a pty in raw mode, without echo, linked at the path given as the argument). Each line typed on
# standard input goes out on that port ended with CR LF, as the board's serial sender ends it.
# Usage: stubs/imu.sh /tmp/imu   then start the program on /tmp/imu and type GYR/ACC lines.
set -eu
port=${1:?usage: stubs/imu.sh <port path>}
sed -u 's/$/\r/' | socat -u STDIN PTY,link="$port",raw,echo=0
