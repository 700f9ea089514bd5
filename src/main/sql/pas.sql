-- Tables for com.dalvofen.pas.email (PostgreSQL).

-- The e-mail queue: EMailQueue puts messages here and EMailThread sends them.
-- status: NEW, SENDING, RETRY or ERROR; statuschanged: when it last changed.
CREATE TABLE pas_emailqueue (
    id            SERIAL PRIMARY KEY,
    mailfrom      VARCHAR(1000) NOT NULL,
    mailto        VARCHAR(4000),
    mailcc        VARCHAR(4000),
    mailbcc       VARCHAR(4000),
    subject       VARCHAR(1000),
    senddate      TIMESTAMP NOT NULL,
    body          TEXT NOT NULL,
    status        VARCHAR(10) NOT NULL DEFAULT 'NEW',
    statuschanged TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- The counter behind EMailInterface.getRefNum: one row, the day and the next number of that day.
CREATE TABLE pas_refnum (
    refdate DATE NOT NULL,
    refnum  INTEGER NOT NULL
);
INSERT INTO pas_refnum (refdate, refnum) VALUES (CURRENT_DATE, 1);
