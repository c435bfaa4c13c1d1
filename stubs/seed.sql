-- Seed of the CMS replacement (cms.py). With a NULL password the email alone logs in.
CREATE TABLE events (id INTEGER PRIMARY KEY, eventAPIKey TEXT, name TEXT, venue TEXT, city TEXT, country TEXT,
    startDate TEXT, endDate TEXT, timezone TEXT, website TEXT, background TEXT, welcome TEXT);
CREATE TABLE delegates (id INTEGER PRIMARY KEY, eventID INTEGER, email TEXT, password TEXT, username TEXT,
    firstName TEXT, lastName TEXT, company TEXT, token TEXT, deviceID TEXT);

INSERT INTO events VALUES (1, 'conference2021', 'Conference 2021', 'Harbour Hall', 'Dublin', 'Ireland',
    '2021-09-14', '2021-09-16', 'Europe/Dublin', 'http://localhost/', '/uploads/background.png',
    '<h1>Welcome to Conference 2021</h1>');
INSERT INTO delegates (id, eventID, email, password, username, firstName, lastName, company) VALUES
    (1, 1, 'ann@example.com', NULL, 'annmurphy', 'Ann', 'Murphy', 'Fenretix'),
    (2, 1, 'bob@example.com', NULL, 'bobwalsh', 'Bob', 'Walsh', 'Harbour Labs'),
    (3, 1, 'cara@example.com', 'secret', 'carabyrne', 'Cara', 'Byrne', 'Byrne and Co'),
    (4, 1, 'dan@example.com', NULL, 'dankelly', 'Dan', 'Kelly', 'Kelly Print');
