#!/usr/bin/env python3
"""Stands in for the app's server (the URLS endpoints), which can't be had here.

Usage: python3 stubs/server.py PORT [DATA_FILE]
Serves http://127.0.0.1:PORT/ until stopped. Accounts and orders come from DATA_FILE
(default stubs/data.json) and are kept in memory; verified orders change there while it runs.
Images are the files of stubs/upload/.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
VERIFIABLE = (2, 3, 4)  # paid, shipped, received
USED = 5
lock = threading.Lock()
data = {}


def number(text):
    try:
        return int(text)
    except (TypeError, ValueError):
        return None


def login(q):
    for admin in data["admins"]:
        if admin["name"] == q.get("name") and admin["password"] == q.get("password"):
            return {"mark": "1", "pageData": admin}
    return {"mark": "0"}


def check_order(q):
    found = [o for o in data["orders"] if o["orderInfo"]["serial_number"] == q.get("serial_number")]
    return {"mark": "1", "pageData": found} if found else {"mark": "0"}


def update_order(q):
    for o in data["orders"]:
        info = o["orderInfo"]
        if (info["serial_number"] == q.get("serial_number") and info["id"] == number(q.get("orderID"))
                and o["Obejct"]["admin_id"] == number(q.get("adminId")) and info["status"] in VERIFIABLE):
            info["status"] = USED
            return {"mark": "1"}
    return {"mark": "0"}


def query_app_order(q):
    shop = number(q.get("adminId"))
    return {"mark": "1", "pageData": [o for o in data["orders"] if o["Obejct"]["admin_id"] == shop]}


ACTIONS = {
    "admin_appLogin.action": login,
    "vip_appCheckOrder.action": check_order,
    "vip_appUpdateOrder.action": update_order,
    "vip_queryAppOrder.action": query_app_order,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        path = url.path.lstrip("/")
        if path.startswith("upload/"):
            file = os.path.join(HERE, "upload", os.path.basename(path))
            if not os.path.isfile(file):
                return self.send_error(404)
            with open(file, "rb") as f:
                return self.answer("image/png", f.read())
        action = ACTIONS.get(path)
        if action is None:
            return self.send_error(404)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            body = json.dumps(action(query), ensure_ascii=False)
        self.answer("application/json; charset=utf-8", body.encode("utf-8"))

    def answer(self, kind, body):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    port = int(sys.argv[1])
    with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        data.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("serving http://127.0.0.1:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
