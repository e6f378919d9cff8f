-- Schema of the MC database (mcdb) tables that mccipher encrypts.
CREATE TABLE IF NOT EXISTS mc_credentials (
    id       SERIAL PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    password VARCHAR(512)
);
