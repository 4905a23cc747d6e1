-- The app's place database (asset places.sqlite). Same oid/nodeType/nodeCode/parent/country as the
-- server replacement. nodeType: 15 country, 12 city, 11 airport. singleChildId = the city's only airport.
-- lastUpdated is the data version checked against configuration.database_lastUpdated in db_conf.plist.
-- WAL: a read left open on one connection does not block PlaceTables creating Place_<locale> on another.
PRAGMA journal_mode = WAL;
BEGIN;
CREATE TABLE Place (oid BIGINT PRIMARY KEY, nodeType INTEGER NOT NULL, nodeCode VARCHAR,
  parentId INTEGER NOT NULL DEFAULT 0, historicId INTEGER NOT NULL DEFAULT 0, countryId INTEGER NOT NULL DEFAULT 0,
  singleChildId INTEGER NOT NULL DEFAULT 0, latitude DOUBLE NOT NULL DEFAULT 0, longitude DOUBLE NOT NULL DEFAULT 0,
  lastUpdated INTEGER NOT NULL DEFAULT 2);
CREATE INDEX Place_nodeCode_index ON Place (nodeCode);
CREATE TABLE Place_en (oid BIGINT PRIMARY KEY, name VARCHAR);
CREATE INDEX Place_en_name_index ON Place_en (name);
-- Source of Place_es, which PlaceTables.ensurePlaceTable("es") builds at startup.
CREATE TABLE Place_es_names (oid BIGINT PRIMARY KEY, name VARCHAR);

INSERT INTO Place (oid, nodeType, nodeCode, parentId, countryId, singleChildId, latitude, longitude) VALUES
  (1, 15, 'UK', 0, 1, 0, 54.0, -2.0),
  (2, 15, 'ES', 0, 2, 0, 40.0, -4.0),
  (3, 15, 'FR', 0, 3, 0, 46.0, 2.0),
  (4, 15, 'DE', 0, 4, 0, 51.0, 10.0),
  (5, 15, 'US', 0, 5, 0, 38.0, -97.0),
  (101, 12, 'LOND', 1, 1, 0, 51.507, -0.128),
  (102, 12, 'EDIN', 1, 1, 1004, 55.953, -3.189),
  (103, 12, 'MANC', 1, 1, 1005, 53.480, -2.242),
  (104, 12, 'BARC', 2, 2, 1006, 41.385, 2.173),
  (105, 12, 'MADR', 2, 2, 1007, 40.417, -3.704),
  (106, 12, 'PARI', 3, 3, 0, 48.857, 2.352),
  (107, 12, 'BERL', 4, 4, 1010, 52.520, 13.405),
  (108, 12, 'NYCA', 5, 5, 0, 40.713, -74.006),
  (1001, 11, 'LHR', 101, 1, 0, 51.470, -0.454),
  (1002, 11, 'LGW', 101, 1, 0, 51.153, -0.182),
  (1003, 11, 'STN', 101, 1, 0, 51.886, 0.239),
  (1004, 11, 'EDI', 102, 1, 0, 55.950, -3.373),
  (1005, 11, 'MAN', 103, 1, 0, 53.354, -2.275),
  (1006, 11, 'BCN', 104, 2, 0, 41.297, 2.078),
  (1007, 11, 'MAD', 105, 2, 0, 40.472, -3.561),
  (1008, 11, 'CDG', 106, 3, 0, 49.010, 2.548),
  (1009, 11, 'ORY', 106, 3, 0, 48.723, 2.379),
  (1010, 11, 'BER', 107, 4, 0, 52.366, 13.503),
  (1011, 11, 'JFK', 108, 5, 0, 40.641, -73.778),
  (1012, 11, 'EWR', 108, 5, 0, 40.690, -74.174);

INSERT INTO Place_en (oid, name) VALUES
  (1, 'United Kingdom'), (2, 'Spain'), (3, 'France'), (4, 'Germany'), (5, 'United States'),
  (101, 'London'), (102, 'Edinburgh'), (103, 'Manchester'), (104, 'Barcelona'), (105, 'Madrid'),
  (106, 'Paris'), (107, 'Berlin'), (108, 'New York'),
  (1001, 'London Heathrow'), (1002, 'London Gatwick'), (1003, 'London Stansted'), (1004, 'Edinburgh'),
  (1005, 'Manchester'), (1006, 'Barcelona El Prat'), (1007, 'Madrid Barajas'), (1008, 'Paris Charles de Gaulle'),
  (1009, 'Paris Orly'), (1010, 'Berlin Brandenburg'), (1011, 'New York John F. Kennedy'), (1012, 'Newark Liberty');

-- Places without a Spanish name fall back to Place_en.
INSERT INTO Place_es_names (oid, name) VALUES
  (1, 'Reino Unido'), (2, 'España'), (3, 'Francia'), (4, 'Alemania'), (5, 'Estados Unidos'),
  (101, 'Londres'), (102, 'Edimburgo'), (103, 'Mánchester'), (106, 'París'), (107, 'Berlín'), (108, 'Nueva York'),
  (1001, 'Londres Heathrow'), (1002, 'Londres Gatwick'), (1003, 'Londres Stansted'), (1004, 'Edimburgo'),
  (1005, 'Mánchester'), (1008, 'París Charles de Gaulle'), (1009, 'París Orly'), (1010, 'Berlín Brandenburgo'),
  (1011, 'Nueva York John F. Kennedy');
COMMIT;
