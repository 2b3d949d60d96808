-- Stand-in for the archive's catalog database: the observations table the quick query service's
-- SQL reads, and the data dictionary (the 15 DDL columns, in DDLRecord's order) that the form
-- server builds forms from. Loaded by stubs/lib.sh (ensure_postgres) as the catalog's user; it
-- drops and recreates everything, so it can run again and again.
SET client_min_messages = warning;
DROP SCHEMA IF EXISTS belsavel CASCADE;
CREATE SCHEMA belsavel;

-- One row per exposure. sci_cal is 'S' for science and 'C' for calibration (scienceOnly keeps
-- 'S'); the calibration exposures without a pointing have no RA/Dec.
CREATE TABLE belsavel.observations (
    dataset     varchar(9) PRIMARY KEY,
    target      varchar(30) NOT NULL,
    ra          double precision,
    decl        double precision,
    instrument  varchar(8) NOT NULL,
    obs_date    timestamp NOT NULL,
    exptime     double precision NOT NULL,
    sci_cal     char(1) NOT NULL CHECK (sci_cal IN ('S', 'C')),
    program_id  integer NOT NULL,
    pi_name     varchar(30) NOT NULL,
    title       text NOT NULL
);

CREATE TEMP TABLE programs (program_id integer, pi_name varchar(30), title text);
INSERT INTO programs VALUES
    (5140,  'Lindqvist',        'Nuclear spectropolarimetry of Seyfert galaxies'),
    (6320,  'van der Berg',     'Resolved stellar populations of nearby galaxies'),
    (7348,  'O''Brien',         'Jets and host galaxies of bright quasars'),
    (8120,  'McAllister',       'The Homunculus nebula of Eta Carinae'),
    (9001,  'Calibration Team', 'Routine instrument calibration'),
    (9320,  'de la Cruz',       'Star formation in the Orion Nebula'),
    (10120, 'Nakamura',         'Faint objects near 0h right ascension, in deep fields of both hemispheres');

CREATE TEMP TABLE obs (dataset varchar(9), target varchar(30), ra double precision,
    decl double precision, instrument varchar(8), obs_date timestamp, exptime double precision,
    sci_cal char(1), program_id integer);
INSERT INTO obs VALUES
    ('Y2KW0101T', 'NGC 1068',     40.66963,  -0.01328, 'FOS',    '1994-12-01 03:15:22',     1800.0, 'S', 5140),
    ('Y2KW0102T', 'NGC 1068',     40.66963,  -0.01328, 'FOS',    '1994-12-01 04:02:10',     2400.0, 'S', 5140),
    ('X2KW0201T', 'NGC 1068',     40.66971,  -0.01335, 'FOC',    '1995-01-14 11:40:05',     996.75, 'S', 5140),
    ('O5K101010', 'NGC 1068',     40.66958,  -0.01325, 'STIS',   '1999-09-05 21:17:43',     2160.0, 'S', 5140),
    ('O5K101020', 'NGC 1068',     40.66958,  -0.01325, 'STIS',   '1999-09-05 21:05:12',       30.0, 'C', 5140),
    ('Y2KW0301T', 'NGC 4151',    182.63575,  39.40584, 'FOS',    '1995-03-20 08:30:00',     1200.0, 'S', 5140),
    ('O5K102010', 'NGC 4151',    182.63575,  39.40584, 'STIS',   '2000-05-28 15:45:30',     1620.5, 'S', 5140),
    ('U3BA0101R', 'M31',          10.68471,  41.26875, 'WFPC2',  '1996-07-10 02:11:40',      400.0, 'S', 6320),
    ('U3BA0102R', 'M31',          10.68471,  41.26875, 'WFPC2',  '1996-07-10 02:20:15',      400.0, 'S', 6320),
    ('J8HW0101Q', 'M31',          10.70125,  41.28000, 'ACS',    '2003-08-12 19:55:01',     2200.0, 'S', 6320),
    ('N4EJ0201M', 'M31',          10.68471,  41.26875, 'NICMOS', '1998-08-08 18:18:18',      768.0, 'S', 6320),
    ('U3BA0201R', 'IC 1613',      16.19917,   2.11778, 'WFPC2',  '1996-11-02 13:48:27',     1100.0, 'S', 6320),
    ('U3BA0301R', 'WLM',           0.49250, -15.46083, 'WFPC2',  '1997-01-18 06:22:50',     1300.0, 'S', 6320),
    ('J8HW0201Q', 'NGC 7793',    359.45763, -32.59103, 'ACS',    '2003-10-30 04:12:33',      680.0, 'S', 6320),
    ('J8HW0202Q', 'NGC 7793',    359.46500, -32.58000, 'ACS',    '2003-10-30 04:30:09',      680.0, 'S', 6320),
    ('U3BA0401R', 'NGC 55',        3.72333, -39.19667, 'WFPC2',  '1997-06-05 22:09:14',      600.0, 'S', 6320),
    ('Z2TQ0101T', '3C 273',      187.27792,   2.05239, 'GHRS',   '1995-05-04 10:10:10',     3264.0, 'S', 7348),
    ('O5K103010', '3C 273',      187.27792,   2.05239, 'STIS',   '1999-12-31 23:59:59.5',   1500.0, 'S', 7348),
    ('J8HW0301Q', '3C 273',      187.27790,   2.05240, 'ACS',    '2004-02-14 08:00:00',     2500.0, 'S', 7348),
    ('U3BA0501R', 'M87',         187.70593,  12.39112, 'WFPC2',  '1998-02-11 17:33:21',      160.0, 'S', 7348),
    ('J8HW0401Q', 'M87',         187.70593,  12.39112, 'ACS',    '2005-12-01 12:00:00',     1100.0, 'S', 7348),
    ('O5K104010', 'ETA CAR',     161.26477, -59.68444, 'STIS',   '1998-03-19 20:01:02',      144.0, 'S', 8120),
    ('O5K104020', 'ETA CAR',     161.26477, -59.68444, 'STIS',   '1998-03-19 20:15:40',        0.3, 'C', 8120),
    ('U3BA0601R', 'ETA CAR',     161.26480, -59.68440, 'WFPC2',  '1999-04-21 01:05:00',       11.0, 'S', 8120),
    ('N4EJ0101M', 'SN 1987A',     83.86675, -69.26974, 'NICMOS', '1998-01-05 09:09:09',      512.0, 'S', 8120),
    ('O5K105010', 'SN 1987A',     83.86675, -69.26974, 'STIS',   '2000-01-05 14:30:00',     3600.0, 'S', 8120),
    ('U3BA0701R', 'M42',          83.82208,  -5.39111, 'WFPC2',  '1997-11-29 03:03:03',      500.0, 'S', 9320),
    ('J8HW0501Q', 'M42',          83.82208,  -5.39111, 'ACS',    '2004-10-11 07:45:15',      420.0, 'S', 9320),
    ('O5K106010', 'THETA1 ORI C', 83.81863,  -5.38968, 'STIS',   '2001-02-02 02:02:02',       85.2, 'S', 9320),
    ('J8HW0601Q', 'NGC 7814',      0.81167,  16.14528, 'ACS',    '2005-07-04 22:10:45',     1400.0, 'S', 10120),
    ('O5K109010', 'ALPHA AND',     2.09692,  29.09043, 'STIS',   '2002-09-09 03:30:00',       12.5, 'S', 10120),
    ('O5K109020', 'PG 2359+068', 359.98125,   7.10417, 'STIS',   '2002-09-09 05:45:30',     2900.0, 'S', 10120),
    ('O5K109030', 'HD 224801',   359.68750,  45.30694, 'STIS',   '2002-09-10 01:00:00',      240.0, 'S', 10120),
    ('O5K1D0010', 'DARK',             NULL,      NULL, 'STIS',   '2000-01-01 00:30:00',     1100.0, 'C', 9001),
    ('U3BAD001R', 'DARK',             NULL,      NULL, 'WFPC2',  '1996-07-10 00:00:00.25',  1000.0, 'C', 9001),
    ('O5K1B0010', 'BIAS',             NULL,      NULL, 'STIS',   '2000-01-01 01:10:00',        0.0, 'C', 9001),
    ('U3BA0801R', 'GD 71',        88.11504,  15.88617, 'WFPC2',  '1996-08-08 08:08:08',       30.0, 'C', 9001),
    ('O5K107010', 'G191B2B',      76.37764,  52.83111, 'STIS',   '1999-06-06 06:06:06',      120.0, 'C', 9001),
    ('Y2KW0401T', 'BD+75D325',   127.95754,  74.99136, 'FOS',    '1995-02-27 16:45:00',      240.0, 'C', 9001),
    ('O5K108010', 'WAVE',         40.66958,  -0.01325, 'STIS',   '1999-09-05 21:40:00',        2.4, 'C', 5140);

INSERT INTO belsavel.observations
    SELECT o.dataset, o.target, o.ra, o.decl, o.instrument, o.obs_date, o.exptime, o.sci_cal,
           o.program_id, p.pi_name, p.title
    FROM obs o JOIN programs p USING (program_id);

-- The data dictionary: one row per catalog column, every column text (the program reads each
-- with getString; displaysize and prefixlength must parse as integers). logicaltype is never
-- empty ("ra"/"decl" pair through "associated", "datasetname" marks the dataset field).
CREATE TABLE belsavel.ddl (
    dbname       text NOT NULL,
    tblname      text NOT NULL,
    name         text NOT NULL,
    label        text NOT NULL DEFAULT '',
    datatype     text NOT NULL,
    logicaltype  text NOT NULL CHECK (logicaltype <> ''),
    displaysize  text NOT NULL DEFAULT '10',
    constraints  text NOT NULL DEFAULT '',
    definition   text NOT NULL DEFAULT '',
    searchcase   text NOT NULL DEFAULT '',
    units        text NOT NULL DEFAULT '',
    associated   text NOT NULL DEFAULT '',
    qualifiable  text NOT NULL DEFAULT 'true',
    prefixlength text NOT NULL DEFAULT '0',
    keyword      text NOT NULL DEFAULT '',
    PRIMARY KEY (dbname, tblname, name)
);

INSERT INTO belsavel.ddl (dbname, tblname, name, label, datatype, logicaltype, displaysize,
        constraints, definition, searchcase, units, associated, qualifiable, prefixlength, keyword)
VALUES
    ('belsavel', 'observations', 'dataset', 'Dataset', 'varchar', 'datasetname', '9', '',
     'The archive''s name of the observation dataset, for example O5K101010.',
     'upper', '', '', 'true', '0', 'ROOTNAME'),
    ('belsavel', 'observations', 'target', 'Target Name', 'varchar', 'targetname', '20', '',
     'Name of the observed target as the observer gave it, for example NGC 1068 or ETA CAR.',
     'upper', '', '', 'true', '0', 'TARGNAME'),
    ('belsavel', 'observations', 'ra', 'RA (J2000)', 'float', 'ra', '12', '0..360',
     'Right ascension of the target (J2000), stored in degrees.',
     '', 'degrees', 'decl', 'true', '0', 'RA_TARG'),
    ('belsavel', 'observations', 'decl', 'Dec (J2000)', 'float', 'decl', '12', '-90..90',
     'Declination of the target (J2000), stored in degrees.',
     '', 'degrees', 'ra', 'true', '0', 'DEC_TARG'),
    ('belsavel', 'observations', 'instrument', 'Instrument', 'varchar', 'instrument', '8', '',
     'Instrument used for the exposure: ACS, FOC, FOS, GHRS, NICMOS, STIS or WFPC2.',
     'upper', '', '', 'true', '0', 'INSTRUME'),
    ('belsavel', 'observations', 'obs_date', 'Start Time', 'datetime', 'obsdate', '23', '',
     'Date and time (UT) at the start of the exposure.',
     '', 'UT', '', 'true', '0', 'DATE-OBS'),
    ('belsavel', 'observations', 'exptime', 'Exposure Time', 'float', 'exptime', '10', '>=0',
     'Exposure time in seconds.',
     '', 'seconds', '', 'true', '0', 'EXPTIME'),
    ('belsavel', 'observations', 'sci_cal', 'Science/Cal', 'char', 'obsclass', '1', 'S,C',
     'S for a science exposure, C for a calibration exposure.',
     'upper', '', '', 'true', '0', 'SCI_CAL'),
    ('belsavel', 'observations', 'program_id', 'Program ID', 'int', 'programid', '6', '',
     'Number of the observing program the exposure belongs to.',
     '', '', '', 'true', '0', 'PROPOSID'),
    ('belsavel', 'observations', 'pi_name', 'PI Name', 'varchar', 'piname', '20', '',
     'Last name of the principal investigator of the program.',
     'mixed', '', '', 'true', '0', 'PR_INV_L'),
    ('belsavel', 'observations', 'title', 'Program Title', 'text', 'title', '60', '',
     'Title of the observing program.',
     'mixed', '', '', 'true', '0', 'TITLE');

-- The Custom Query Generator's Definition search (issue 4) sends definition like '%[Aa][Bb]%',
-- with character classes PostgreSQL's LIKE does not know. definition becomes a composite type
-- whose own ~~ (LIKE) turns such a pattern into a regular expression: % any text, _ one
-- character, [..] a class, anything else itself. Queries read the text as (definition).txt.
-- The function and operator sit in public (on the search path) and go with the type's schema.
CREATE TYPE belsavel.ddltext AS (txt text);
CREATE FUNCTION public.ddltext_like(d belsavel.ddltext, pattern text) RETURNS boolean
LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
    re text := '';
    c text;
    inclass boolean := false;
BEGIN
    FOR i IN 1 .. length(pattern) LOOP
        c := substr(pattern, i, 1);
        IF c = ']' AND inclass THEN
            inclass := false;
            re := re || c;
        ELSIF c = '[' AND NOT inclass THEN
            inclass := true;
            re := re || c;
        ELSIF c = '%' AND NOT inclass THEN
            re := re || '.*';
        ELSIF c = '_' AND NOT inclass THEN
            re := re || '.';
        ELSIF c ~ '[[:alnum:][:space:]]' THEN
            re := re || c;
        ELSE
            re := re || '\' || c;
        END IF;
    END LOOP;
    RETURN d.txt ~ ('^' || re || '$');
END $$;
CREATE OPERATOR public.~~ (LEFTARG = belsavel.ddltext, RIGHTARG = text,
                           FUNCTION = public.ddltext_like);
ALTER TABLE belsavel.ddl ALTER COLUMN definition DROP DEFAULT,
    ALTER COLUMN definition TYPE belsavel.ddltext USING ROW(definition)::belsavel.ddltext;
-- Issue 8: the preview information (stubs/server/Previews.java answers belsavel.previewcheck.url
-- from it). One row per science exposure with a pointing; calibrations have none. v_ra/v_dec is
-- the telescope's position, pa its roll. fov names the overlay region file v3region.<fov> (NULL:
-- no overlay); preview_type IM or SP with preview_format GIF or FITS (NULL: no preview);
-- reference is the path of the reference page on the archive server (NULL: none).
CREATE TABLE belsavel.previews (
    dataset        varchar(9) PRIMARY KEY REFERENCES belsavel.observations,
    v_ra           double precision NOT NULL,
    v_dec          double precision NOT NULL,
    equinox        text NOT NULL,
    observatory    text NOT NULL,
    fov            text,
    pa             double precision NOT NULL,
    aperture_name  text,
    preview_type   char(2) CHECK (preview_type IN ('IM', 'SP')),
    preview_format varchar(4) CHECK (preview_format IN ('GIF', 'FITS')),
    reference      text
);

INSERT INTO belsavel.previews
    SELECT dataset, round(ra::numeric + 0.01, 5), round(decl::numeric + 0.01, 5), 'J2000', 'HST',
           CASE WHEN instrument IN ('FOS', 'GHRS') THEN NULL ELSE lower(instrument) END,
           extract(doy FROM obs_date),
           CASE instrument WHEN 'WFPC2' THEN 'WFALL' WHEN 'ACS' THEN 'WFC' WHEN 'NICMOS' THEN 'NIC2'
                WHEN 'FOC' THEN 'F96' WHEN 'STIS' THEN '52X0.2' END,
           CASE WHEN instrument IN ('WFPC2', 'ACS', 'FOC') THEN 'IM'
                WHEN instrument IN ('STIS', 'FOS', 'GHRS') THEN 'SP' END,
           CASE WHEN instrument IN ('WFPC2', 'FOC', 'FOS') THEN 'GIF'
                WHEN instrument IN ('ACS', 'STIS', 'GHRS') THEN 'FITS' END,
           CASE WHEN program_id IN (5140, 7348, 8120) THEN 'refs.html#p' || program_id END
    FROM belsavel.observations WHERE sci_cal = 'S' AND ra IS NOT NULL;
