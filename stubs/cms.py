#!/usr/bin/env python3
"""Stand-in for the conference CMS, which can't be had here: a small working replacement on this machine,
its data seed.sql and uploads/ beside it. Start: python3 stubs/cms.py [port]   (8021 by default)"""
import html, json, os, secrets, sqlite3, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
db = sqlite3.connect(":memory:", isolation_level=None)
with open(os.path.join(HERE, "seed.sql")) as seed:
    db.executescript(seed.read())
PROFILE = ("firstName", "lastName", "company")


class CMS(BaseHTTPRequestHandler):
    def do_GET(self):
        self.route({})

    def do_POST(self):
        self.route(dict(parse_qsl(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())))

    def route(self, form):
        url = urlsplit(self.path)
        q = {**dict(parse_qsl(url.query)), **form}
        path = url.path.strip("/").split("/")
        if path == ["api", "login"]:  # email, password, eventAPIKey -> token, userID, username
            row = db.execute("SELECT d.id, d.username, d.password FROM delegates d JOIN events e ON e.id = d.eventID"
                             " WHERE e.eventAPIKey = ? AND lower(d.email) = lower(?)",
                             (q.get("eventAPIKey"), q.get("email", "").strip())).fetchone()
            if not row or row[2] not in (None, q.get("password")):
                return self.reply(401, {"status": "refused"})
            token = secrets.token_hex(16)
            db.execute("UPDATE delegates SET token = ? WHERE id = ?", (token, row[0]))
            return self.reply(200, {"status": "success", "token": token, "userID": row[0], "username": row[1]})
        file = os.path.join(HERE, "uploads", path[-1])
        if path[0] == "uploads" and len(path) == 2 and os.path.isfile(file):
            with open(file, "rb") as f:
                return self.reply(200, f.read(), "application/octet-stream")
        if path == ["help"]:
            return self.reply(200, "<h1>Help</h1><p>Log in with the email that you registered with.</p>", "text/html")
        user = db.execute("SELECT d.id, d.eventID FROM delegates d JOIN events e ON e.id = d.eventID"
                          " WHERE d.token = ? AND e.eventAPIKey = ?", (q.get("userAPIKey"), q.get("eventAPIKey"))).fetchone()
        if user and path == ["api", "token"]:  # records the user's device
            db.execute("UPDATE delegates SET deviceID = ? WHERE id = ?", (q.get("deviceID"), user[0]))
            return self.reply(200, {"status": "success"})
        if user and path == ["api", "download"]:  # the event database
            db.execute("ATTACH ':memory:' AS out")
            db.execute("CREATE TABLE out.events AS SELECT * FROM events WHERE id = ?", (user[1],))
            db.execute("CREATE TABLE out.delegates AS SELECT id, eventID, username, firstName, lastName, company"
                       " FROM delegates WHERE eventID = ?", (user[1],))
            db.execute("CREATE TABLE out.contacts (userID INTEGER, delegateID INTEGER, PRIMARY KEY (userID, delegateID))")
            data = db.serialize(name="out")
            db.execute("DETACH out")
            return self.reply(200, data, "application/octet-stream")
        if user and path == ["user", "edit-api", str(user[0]), "1"]:  # the profile form, and saving it
            if form:
                db.execute("UPDATE delegates SET firstName = ?, lastName = ?, company = ? WHERE id = ?",
                           tuple(form.get(name) for name in PROFILE) + (user[0],))
            row = db.execute("SELECT firstName, lastName, company FROM delegates WHERE id = ?", (user[0],)).fetchone()
            return self.reply(200, '<form method="post">%s<button>Save</button></form>' % "".join(
                '<p>%s <input name="%s" value="%s"></p>' % (n, n, html.escape(v or "")) for n, v in zip(PROFILE, row)),
                "text/html")
        self.reply(404, {"status": "not found"})

    def reply(self, status, body, kind="application/json"):
        if isinstance(body, dict):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8021
    server = HTTPServer(("localhost", port), CMS)
    print("CMS replacement on http://localhost:%d" % port, flush=True)
    server.serve_forever()
